/*
 * Takes a card's location result and hands it to LbsActivity on the UI thread, which updates that
 * card's marker and moves the map to it.
 */
package com.valrivel.lbs.ui.activity;

import android.content.Context;

import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.lbs.datafactory.bean.LocInfoBean;

/**
 * 辅卡位置的应答：在主线程把它画到该卡的标注上，并把地图移过去。
 */
class LocInfoListener implements LocalProcessor<LocInfoBean> {

    private final LbsActivity activity;

    LocInfoListener(LbsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void save2Local(Context context, final LocInfoBean data) {
        // The marker update touches map views, so it is posted to the UI thread instead of running
        // on the calling thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The posted runnable can run after the screen starts closing, so the update is
                // skipped once the activity is finishing.
                if (!activity.isFinishing()) {
                    activity.updateUserMarker(data.getCardId(), data, true);
                }
            }
        });
    }
}
