// Stand-in for the Baidu map SDK 2.x (not served; a renderer): a tap on the map (not on a marker), as a map point.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface MKMapTouchListener {
    void onMapClick(GeoPoint point);
}
