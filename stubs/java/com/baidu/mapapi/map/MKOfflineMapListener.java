// Stand-in for the Baidu map SDK 2.x (not served; a renderer): offline map events (type, and the city id for a download
// update).
package com.baidu.mapapi.map;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
