/*
 * Moves the TracksActivity map to the phone's location only while no track segments are loaded.
 */
package com.valrivel.lbs.ui.activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 手机定位结果：还没有显示轨迹时，把地图移到手机所在位置。
 */
class TrackLocationListener implements BDLocationListener {

    private final TracksActivity activity;

    TrackLocationListener(TracksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Once a track is shown, later fixes are ignored, so the map is not pulled away from the
        // track being viewed.
        if (activity.trackOverlays.isEmpty()) {
            // Degrees are converted to integer microdegrees for GeoPoint.
            activity.mapView.getController().animateTo(
                    new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)));
        }
    }
}
