/*
 * Toasts the message that ErrorMessageParser derives from a failed track query in TracksActivity;
 * loaded tracks and other state are left as they were.
 */
package com.valrivel.lbs.ui.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.api.ErrorMessageParser;

/**
 * 查询轨迹失败：提示原因。
 */
class TracksErrorListener implements Response.ErrorListener {

    private final TracksActivity activity;

    TracksErrorListener(TracksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, new ErrorMessageParser().getErrorMessage(activity, error), Toast.LENGTH_SHORT).show();
    }
}
