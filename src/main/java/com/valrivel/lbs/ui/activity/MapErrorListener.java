/*
 * Handles a failed safe-area save by turning the confirm button back on, so the user can submit
 * again, and then toasting the parsed error message.
 */
package com.valrivel.lbs.ui.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.api.ErrorMessageParser;

/**
 * 保存安全区域失败：提示原因，可再次提交。
 */
class MapErrorListener implements Response.ErrorListener {

    private final CustomCycleAreaActivity activity;

    MapErrorListener(CustomCycleAreaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.confirmButton.setEnabled(true);
        Toast.makeText(activity, new ErrorMessageParser().getErrorMessage(activity, error), Toast.LENGTH_SHORT).show();
    }
}
