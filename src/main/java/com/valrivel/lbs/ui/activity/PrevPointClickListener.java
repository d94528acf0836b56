/*
 * Moves TracksActivity back one track segment and refreshes the one-based position counter.
 */
package com.valrivel.lbs.ui.activity;

import android.view.View;

/**
 * 上一段轨迹。
 */
class PrevPointClickListener implements View.OnClickListener {

    private final TracksActivity activity;

    PrevPointClickListener(TracksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An empty list returns early, so no counter such as 1/0 is written.
        if (activity.trackOverlays.isEmpty()) {
            return;
        }
        // At index 0 nothing is redrawn; the counter still shows 1/N.
        if (activity.trackIndex > 0) {
            activity.trackIndex--;
            activity.showCurrentTrack();
        }
        activity.progressText.setText((activity.trackIndex + 1) + "/" + activity.trackOverlays.size());
    }
}
