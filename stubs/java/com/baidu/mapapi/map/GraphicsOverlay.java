// Stand-in for the Baidu map SDK 2.x (not served; a renderer): a layer of shapes (Graphic); setData adds one and
// answers its id.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {
    private final MapView mapView;
    private final List<Graphic> graphics = new ArrayList<Graphic>();

    public GraphicsOverlay(MapView mapView) {
        this.mapView = mapView;
    }

    public long setData(Graphic graphic) {
        graphics.add(graphic);
        mapView.refresh();
        return graphics.size();
    }

    public void removeAll() {
        graphics.clear();
    }
}
