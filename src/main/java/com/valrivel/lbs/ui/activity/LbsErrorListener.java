/*
 * Turns a failed Volley request from LbsActivity into a short toast, using the message that
 * ErrorMessageParser derives from the error; no state is reset and nothing is retried.
 */
package com.valrivel.lbs.ui.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.api.ErrorMessageParser;

/**
 * 取辅卡位置失败(网络等)：提示原因。
 */
class LbsErrorListener implements Response.ErrorListener {

    private final LbsActivity activity;

    LbsErrorListener(LbsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, new ErrorMessageParser().getErrorMessage(activity, error), Toast.LENGTH_SHORT).show();
    }
}
