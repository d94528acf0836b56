/*
 * Recenters LbsActivity's map, with animation, on every phone location fix it receives, with no
 * filtering or one-shot stop.
 */
package com.valrivel.lbs.ui.activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 手机定位结果：把地图移到手机所在位置。
 */
class LbsLocationListener implements BDLocationListener {

    private final LbsActivity activity;

    LbsLocationListener(LbsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // GeoPoint takes integer microdegrees, so degrees are scaled by 1E6 and truncated, e.g.
        // latitude 39.9042 becomes 39904200.
        activity.mapView.getController().animateTo(
                new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)));
    }
}
