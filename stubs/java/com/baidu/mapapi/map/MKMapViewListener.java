// Stand-in for the Baidu map SDK 2.x (not served; a renderer): map view events. The app only declares a field of this
// type, so the stand-in declares no events.
package com.baidu.mapapi.map;

public interface MKMapViewListener {
}
