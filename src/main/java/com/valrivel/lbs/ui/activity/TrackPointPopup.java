/*
 * Fills the bubble's time field from the item's snippet, then asks TracksActivity to show the
 * bubble at the item's point.
 */
package com.valrivel.lbs.ui.activity;

import android.widget.TextView;

import com.baidu.mapapi.map.OverlayItem;
import com.obteria.macyandlarry.R;

/**
 * 轨迹点的气泡：显示该点的定位时间。
 */
class TrackPointPopup {

    private final TracksActivity activity;

    TrackPointPopup(TracksActivity activity) {
        this.activity = activity;
    }

    void show(OverlayItem item) {
        ((TextView) activity.bubbleView.findViewById(R.id.track_point_time)).setText(item.getSnippet());
        // The text is set before the bubble is placed, so it appears with the new time.
        activity.showPopup(true, item.getPoint());
    }
}
