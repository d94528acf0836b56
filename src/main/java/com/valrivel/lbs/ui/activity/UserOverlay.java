/*
 * Marker layer for card users in LbsActivity. A tap fills the shared bubble with the holder's name
 * and the item's snippet, then shows the bubble at the marker.
 */
package com.valrivel.lbs.ui.activity;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.valrivel.lbs.ui.view.map.UserOverlayItem;

/**
 * 辅卡用户的标注图层：点标注在其上方显示气泡(持卡人姓名、定位时间)。
 */
class UserOverlay extends ItemizedOverlay<UserOverlayItem> {

    private final LbsActivity activity;

    UserOverlay(LbsActivity activity, Drawable marker, MapView mapView) {
        super(marker, mapView);
        this.activity = activity;
    }

    @Override
    protected boolean onTap(int index) {
        UserOverlayItem item = getItem(index);
        // An item without a user shows an empty title instead of failing.
        activity.bubbleManager.setContent(item.getUser() != null ? item.getUser().getCardname() : "",
                item.getSnippet());
        // Content is set before the bubble is positioned, so it appears with the tapped user's
        // data.
        activity.updateMarkerPosition(true, item.getPoint());
        return true;
    }
}
