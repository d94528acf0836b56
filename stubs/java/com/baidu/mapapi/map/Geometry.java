// Stand-in for the Baidu map SDK 2.x (not served; a renderer): a shape on the map: a polyline or a circle (radius in
// metres).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
    private GeoPoint[] points;
    private int radius;

    public void setPolyLine(GeoPoint[] points) {
        this.points = points;
        this.radius = 0;
    }

    public void setCircle(GeoPoint center, int radius) {
        this.points = new GeoPoint[]{center};
        this.radius = radius;
    }
}
