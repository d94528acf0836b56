// Stand-in for the Baidu map SDK 2.x (not served; a renderer): map point to screen pixel of a MapView.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface Projection {
    /** The pixel of the point in the map view, written into out (a new Point when out is null). */
    Point toPixels(GeoPoint point, Point out);

    GeoPoint fromPixels(int x, int y);
}
