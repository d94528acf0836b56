/*
 * Flips the draw-line checkbox and redraws the current segment so the change shows at once.
 */
package com.valrivel.lbs.ui.activity;

import android.view.View;

/**
 * “轨迹线”一栏：切换是否画轨迹线，并重画当前这段轨迹。
 */
class OptClickListener implements View.OnClickListener {

    private final TracksActivity activity;

    OptClickListener(TracksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.drawLineCheckBox.toggle();
        // With no segments loaded, only the checkbox changes.
        if (!activity.trackOverlays.isEmpty()) {
            activity.showCurrentTrack();
        }
    }
}
