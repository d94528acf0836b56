/*
 * Marker layer for one track segment. Tapping a point opens TrackPointPopup for that item and
 * consumes the tap.
 */
package com.valrivel.lbs.ui.activity;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

/**
 * 一段轨迹的定位点图层：点一个定位点弹出它的时间。
 */
class TrackOverlay extends ItemizedOverlay<OverlayItem> {

    private final TracksActivity activity;

    TrackOverlay(TracksActivity activity, Drawable marker, MapView mapView) {
        super(marker, mapView);
        this.activity = activity;
    }

    @Override
    protected boolean onTap(int index) {
        activity.pointPopup.show(getItem(index));
        // Returning true reports the tap as handled by this layer.
        return true;
    }
}
