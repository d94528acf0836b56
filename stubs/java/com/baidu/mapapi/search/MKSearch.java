// Stand-in for the Baidu map SDK 2.x (not served; a renderer): the search service (addresses, places). Only init is
// called; it keeps the listener.
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;

public class MKSearch {
    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.listener = listener;
        return true;
    }
}
