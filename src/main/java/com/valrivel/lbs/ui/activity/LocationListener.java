/*
 * Takes the first phone location fix as the starting safe-area center in CustomCycleAreaActivity
 * and draws the circle there.
 */
package com.valrivel.lbs.ui.activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 手机定位成功：以手机位置为安全区域的初始中心，画出区域，并允许调整半径；只取一次定位。
 */
class LocationListener implements BDLocationListener {

    private final CustomCycleAreaActivity activity;

    LocationListener(CustomCycleAreaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // The client is stopped before anything else, so only one fix is ever used, even when a
        // center already exists.
        activity.locationClient.stop();
        // A center the user already picked by tapping the map takes precedence over the fix.
        if (activity.center != null) {
            return; // 用户已点选中心
        }
        activity.center = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
        activity.seekBar.setEnabled(true);
        // Enabling the seek bar and redrawing with the current radius mirrors what TouchListener
        // does after a tap.
        activity.showRadius(activity.getRadius());
    }
}
