/*
 * Shared singleton that builds a filled circle Graphic for a safe area from a center and a radius
 * in meters.
 */
package com.valrivel.lbs.ui.view.map;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 画圆形安全区域：半透明蓝色填充的圆。
 */
public class CycleAreaGraphicFactory {

    /**
     * ARGB color whose alpha of 0x4D, 77 of 255, gives about 30% opacity.
     */
    private static final int AREA_COLOR = 0x4D1E90FF;
    private static final CycleAreaGraphicFactory instance = new CycleAreaGraphicFactory();

    public static CycleAreaGraphicFactory getInstance() {
        return instance;
    }

    /**
     * @param radius 半径(米)
     */
    public Graphic createGraphic(GeoPoint center, int radius) {
        Geometry circle = new Geometry();
        circle.setCircle(center, radius);
        Symbol symbol = new Symbol();
        symbol.setSurface(symbol.new Color(AREA_COLOR), 1, 3);
        return new Graphic(circle, symbol);
    }
}
