/*
 * Sets the safe-area center in CustomCycleAreaActivity to the tapped map point and redraws the
 * circle with the current radius.
 */
package com.valrivel.lbs.ui.activity;

import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 点地图设置安全区域的中心，并按当前半径画出区域。
 */
class TouchListener implements MKMapTouchListener {

    private final CustomCycleAreaActivity activity;

    TouchListener(CustomCycleAreaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapClick(GeoPoint point) {
        // A tap always replaces the center, including one taken earlier from the phone's location
        // fix.
        activity.center = point;
        activity.seekBar.setEnabled(true);
        activity.showRadius(activity.getRadius());
    }
}
