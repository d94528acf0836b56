/*
 * Checks the safe-area form through CustomCycleAreaActivity's fields, then submits it.
 */
package com.valrivel.lbs.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obteria.macyandlarry.R;

/**
 * 提交安全区域：须有名称和中心。
 */
class ConfirmClickListener implements View.OnClickListener {

    private final CustomCycleAreaActivity activity;

    ConfirmClickListener(CustomCycleAreaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A name made only of whitespace counts as empty. The name is checked before the center,
        // so only the first problem is shown.
        if (TextUtils.isEmpty(activity.areaName.getText().toString().trim())) {
            Toast.makeText(activity, R.string.safearea_name_empty, Toast.LENGTH_SHORT).show();
        } else if (activity.center == null) {
            Toast.makeText(activity, R.string.safearea_center_empty, Toast.LENGTH_SHORT).show();
        } else {
            // The button is disabled before submitArea, so repeated taps cannot send a second
            // request.
            activity.confirmButton.setEnabled(false);
            activity.submitArea();
        }
    }
}
