/*
 * Owns one bubble view and the PopupOverlay that shows it on a MapView. Callers set the title and
 * text with setContent, then show or hide the bubble with updatePosition. The showing flag records
 * the last outcome for isShowing. The bubble is lifted by the height of the icon_gcoding drawable,
 * so it sits above a marker of that size.
 */
package com.valrivel.lbs.ui.view.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.obteria.macyandlarry.R;

/**
 * 地图标注的气泡：布局里的 bubble_title、bubble_text 显示内容，气泡显示在标注图标(icon_gcoding)的上方。
 */
public class BubbleManager {

    private final View bubble;
    private final PopupOverlay popup;
    private final int markerHeight;
    private boolean showing;

    public BubbleManager(Context context, MapView mapView, PopupClickListener listener, int layoutRes) {
        // Inflated without a parent, because the popup overlay places it on the map.
        bubble = LayoutInflater.from(context).inflate(layoutRes, null);
        popup = new PopupOverlay(mapView, listener);
        // The height is measured once from the drawable's intrinsic size, so every marker gets
        // this same offset.
        markerHeight = context.getResources().getDrawable(R.drawable.icon_gcoding).getIntrinsicHeight();
    }

    public boolean isShowing() {
        return showing;
    }

    public void setContent(String title, String text) {
        ((TextView) bubble.findViewById(R.id.bubble_title)).setText(title);
        ((TextView) bubble.findViewById(R.id.bubble_text)).setText(text);
    }

    /**
     * @param show  是否显示；显示时气泡移到 point 上
     */
    public void updatePosition(boolean show, GeoPoint point) {
        // A null point hides the bubble even when show is true.
        if (show && point != null) {
            popup.showPopup(bubble, point, markerHeight);
            // showing changes only here, so it stays false until a bubble has actually been shown.
            showing = true;
        } else {
            popup.hidePop();
            showing = false;
        }
    }
}
