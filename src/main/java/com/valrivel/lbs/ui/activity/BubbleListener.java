/*
 * Ignores the popup index: any tap on the map popup calls updateMarkerPosition(false, null) on the
 * owning LbsActivity.
 */
package com.valrivel.lbs.ui.activity;

import com.baidu.mapapi.map.PopupClickListener;

/**
 * 点气泡：关闭气泡。
 */
class BubbleListener implements PopupClickListener {

    private final LbsActivity activity;

    BubbleListener(LbsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClickedPopup(int index) {
        activity.updateMarkerPosition(false, null);
    }
}
