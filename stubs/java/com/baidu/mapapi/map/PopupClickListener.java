// Stand-in for the Baidu map SDK 2.x (not served; a renderer): a tap on the popup a PopupOverlay shows.
package com.baidu.mapapi.map;

public interface PopupClickListener {
    void onClickedPopup(int index);
}
