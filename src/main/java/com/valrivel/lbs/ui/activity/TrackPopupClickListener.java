/*
 * Closes the track-point bubble whenever it is tapped, whatever index is passed.
 */
package com.valrivel.lbs.ui.activity;

import com.baidu.mapapi.map.PopupClickListener;

/**
 * 点轨迹点的气泡：关闭气泡。
 */
class TrackPopupClickListener implements PopupClickListener {

    private final TracksActivity activity;

    TrackPopupClickListener(TracksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickedPopup(int index) {
        activity.showPopup(false, null);
    }
}
