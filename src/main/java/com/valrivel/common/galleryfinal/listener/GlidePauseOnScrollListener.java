/*
 * Pauses Glide requests for the list's context while it is in a chosen scroll state and resumes
 * them in every other state. Example: with pauseOnScroll false and pauseOnFling true, a finger
 * drag resumes, a fling pauses and stopping resumes.
 */
package com.valrivel.common.galleryfinal.listener;

import android.widget.AbsListView;

import com.bumptech.glide.Glide;

/**
 * Pauses Glide's loads while an image list scrolls (pauseOnScroll) or flings (pauseOnFling), and resumes them when
 * it stops.
 */
public class GlidePauseOnScrollListener implements AbsListView.OnScrollListener {
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public GlidePauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle never pauses, so loads always resume when the list stops.
        boolean pause = (scrollState == SCROLL_STATE_TOUCH_SCROLL && pauseOnScroll)
                || (scrollState == SCROLL_STATE_FLING && pauseOnFling);
        if (pause) {
            Glide.with(view.getContext()).pauseRequests();
        } else {
            Glide.with(view.getContext()).resumeRequests();
        }
    }

    /**
     * Only state changes matter; position updates are ignored.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
