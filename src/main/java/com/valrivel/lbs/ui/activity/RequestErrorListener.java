/*
 * Receives an error body from the location service as a normal response and toasts its error_msg
 * in LbsActivity.
 */
package com.valrivel.lbs.ui.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.valrivel.lbs.datafactory.bean.ErrorBean;

/**
 * 定位服务报错(如辅卡还没有上报位置)：提示服务端的错误信息。
 */
class RequestErrorListener implements Response.Listener<ErrorBean> {

    private final LbsActivity activity;

    RequestErrorListener(LbsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ErrorBean error) {
        Toast.makeText(activity, error.getError_msg(), Toast.LENGTH_SHORT).show();
    }
}
