/*
 * Merges the points of every loaded track segment in TracksActivity into one list and redraws the
 * map with all of them, joined by a line when the checkbox is on.
 */
package com.valrivel.lbs.ui.activity;

import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.OverlayItem;
import com.obteria.macyandlarry.R;

import java.util.ArrayList;

/**
 * “全部”：把这一天的各段轨迹合起来显示。
 */
class ShowAllClickListener implements View.OnClickListener {

    private final TracksActivity activity;

    ShowAllClickListener(TracksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With no segments loaded, a toast reports that there are no location records and the map
        // is left unchanged.
        if (activity.trackOverlays.isEmpty()) {
            Toast.makeText(activity, R.string.none_loc_record, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<OverlayItem> all = new ArrayList<OverlayItem>();
        for (TrackOverlay overlay : activity.trackOverlays) {
            all.addAll(overlay.getAllItem());
        }
        // The popup is hidden and every overlay removed before redrawing, so no earlier segment or
        // bubble stays on screen.
        activity.showPopup(false, null);
        activity.mapView.getOverlays().clear();
        if (activity.drawLineCheckBox.isChecked()) {
            activity.drawPolyline(all);
        }
        activity.showTrack(all);
        // The counter shows the all-tracks label instead of a position like 2/5.
        activity.progressText.setText(R.string.track_all);
    }
}
