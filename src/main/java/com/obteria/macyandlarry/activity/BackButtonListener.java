/*
 * Sends a tap on the title bar's back button to the activity's onBackPressed, so the button
 * behaves exactly like the back key.
 */
package com.obteria.macyandlarry.activity;

import android.view.View;

/**
 * 标题栏的返回按钮：和返回键一样
 */
class BackButtonListener implements View.OnClickListener {

    private final ZiYuanWebViewActivity activity;

    BackButtonListener(ZiYuanWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
