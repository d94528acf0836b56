/*
 * Moves TracksActivity forward one track segment and refreshes the position counter.
 */
package com.valrivel.lbs.ui.activity;

import android.view.View;

/**
 * 下一段轨迹。
 */
class NextPointClickListener implements View.OnClickListener {

    private final TracksActivity activity;

    NextPointClickListener(TracksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.trackOverlays.isEmpty()) {
            return;
        }
        // At the last segment the index stays and nothing is redrawn; with 3 segments at index 2
        // it stays 3/3.
        if (activity.trackIndex < activity.trackOverlays.size() - 1) {
            activity.trackIndex++;
            activity.showCurrentTrack();
        }
        // The counter is one-based: index 0 of 3 segments shows 1/3.
        activity.progressText.setText((activity.trackIndex + 1) + "/" + activity.trackOverlays.size());
    }
}
