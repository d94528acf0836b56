// Stand-in for the Baidu map SDK 2.x (not served; a renderer): a Geometry with its Symbol, shown by a GraphicsOverlay.
package com.baidu.mapapi.map;

public class Graphic {
    private final Geometry geometry;
    private final Symbol symbol;

    public Graphic(Geometry geometry, Symbol symbol) {
        this.geometry = geometry;
        this.symbol = symbol;
    }
}
