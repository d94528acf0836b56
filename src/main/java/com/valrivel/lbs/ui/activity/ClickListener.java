/*
 * Dispatches by view ID so one instance can serve both title buttons: the left button finishes
 * LbsActivity, the phone button calls dialPhone, and other views are ignored.
 */
package com.valrivel.lbs.ui.activity;

import android.view.View;

import com.obteria.macyandlarry.R;

/**
 * 定位界面标题栏：返回、给辅卡打电话。
 */
class ClickListener implements View.OnClickListener {

    private final LbsActivity activity;

    ClickListener(LbsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_btn_left:
                activity.finish();
                break;
            case R.id.image_btn_phone:
                activity.dialPhone();
                break;
            default:
                break;
        }
    }
}
