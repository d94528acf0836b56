/*
 * Marker layer for a safe-area center. Its tap handling depends on readOnly. When viewing an area,
 * a tap shows the item's title as a toast and is consumed. When editing, the layer declines the
 * tap.
 */
package com.valrivel.lbs.ui.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

/**
 * 安全区域中心的标注图层。查看已有区域(readOnly)时点标注显示区域名称；设置时点标注不作处理，交给地图(重选中心)。
 */
class LocationOverlay extends ItemizedOverlay<OverlayItem> {

    private final Activity activity;
    private final boolean readOnly;

    LocationOverlay(Activity activity, Drawable marker, MapView mapView, boolean readOnly) {
        super(marker, mapView);
        this.activity = activity;
        this.readOnly = readOnly;
    }

    @Override
    protected boolean onTap(int index) {
        // Returning false reports the tap as not handled by this layer.
        if (!readOnly) {
            return false;
        }
        String name = getItem(index).getTitle();
        // An item without a title still consumes the tap but shows nothing.
        if (name != null) {
            Toast.makeText(activity, name, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
