/*
 * Turns a VolleyError into a user-facing message. Transport and storage errors map to string
 * resources by type. A DataParseError's message text is treated as the server's response body and
 * read for an error_code or "error" form, then a "status" form. hasErrorField and hasStatusField
 * pick the parser, and both parsers return "" when nothing can be read.
 */
package com.obteria.macyandlarry.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.obteria.macyandlarry.R;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.lbs.datafactory.bean.ErrorBean;

import org.json.JSONObject;

/**
 *  用于实现各种错误消息的转义的实现类
 */
public class ErrorMessageParser {

    public String getErrorMessage(Context context, VolleyError error) {
        // Checks run top to bottom and the first match wins; in Volley NoConnectionError extends
        // NetworkError, so it is caught by the NetworkError branch, with the same message.
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.time_out);
        } else if (error instanceof AuthFailureError) {
            return context.getResources().getString(R.string.auth_error);
        } else if (error instanceof ServerError) {
            return context.getResources().getString(R.string.server_down);
        } else if (error instanceof NetworkError) {
            return context.getResources().getString(R.string.no_internet);
        } else if (error instanceof NoConnectionError) {
            return context.getResources().getString(R.string.no_internet);
        } else if (error instanceof DBError) {
            return context.getResources().getString(R.string.db_error);
        } else if (error instanceof DataParseError) {

            // The error form is tested first, so a body carrying both "error" and "status" goes to
            // parseErrorMessage.
            if (hasErrorField(error.getMessage())) {
                return parseErrorMessage(error.getMessage());
            } else if (hasStatusField(error.getMessage())) {
                return parseStatusMessage(error.getMessage());
            } else {
                return context.getResources().getString(R.string.parse_error);
            }
        } else {
            return context.getResources().getString(R.string.unknow_error);
        }
    }

    public boolean hasErrorField(String rspupdate) {
        if (TextUtils.isEmpty(rspupdate)) {
            return false;
        }

        // A plain substring test, so even non-JSON text containing "error_code" counts; otherwise
        // the text must parse as a JSON object with a top-level "error" key.
        if (rspupdate.contains("error_code")) {
            return true;
        }

        try {
            JSONObject jsonObject = new JSONObject(rspupdate);
            return jsonObject.has("error");
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 解析业务接口报错的错误信息
     *
     * @param error 服务端返回的错误内容
     * @return 错误信息，解析失败时为空串
     */
    protected String parseErrorMessage(String error) {
        String message = "";
        //error_code 格式的错误信息
        if (error.contains("error_code")) {
            ErrorBean errorBean;
            try {
                errorBean = GsonUtil.fromJson(error, ErrorBean.class);
                return errorBean.getError_msg();
            } catch (DataParseError e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject mJSONObject = new JSONObject(error);
            JSONObject errorObject = mJSONObject.optJSONObject("error");
            if (errorObject == null) {
                // A string-valued error is returned directly: {"error":"bad token"} gives "bad
                // token".
                return mJSONObject.optString("error");
            }
            // The message is taken before the code is parsed, so
            // {"error":{"code":"x","message":"expired"}} still returns "expired" after parseInt
            // throws and is logged.
            message = errorObject.optString("message");
            int code = Integer.parseInt(errorObject.optString("code"));
            switch (code) {
                default:
                    message = errorObject.optString("message");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            VolleyLog.e("解析业务信息错误");
        }
        return message;
    }

    /**
     * 解析带 status 字段的业务接口报错的错误信息
     *
     * @param error 服务端返回的错误内容
     * @return 错误信息，解析失败时为空串
     */
    protected String parseStatusMessage(String error) {
        String message = "";
        try {
            JSONObject mJSONObject = new JSONObject(error);
            JSONObject statusObject = mJSONObject.optJSONObject("status");
            // A missing or non-object "status" fails here and is caught below, giving "". The
            // message is set only after the code parses, so a non-numeric code also yields "":
            // {"status":{"code":"0","message":"ok"}} gives "ok".
            int code = Integer.parseInt(statusObject.optString("code"));
            switch (code) {
                default:
                    message = statusObject.optString("message");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            VolleyLog.e("解析业务信息错误");
        }
        return message;
    }

    public boolean hasStatusField(String rspupdate) {
        if (TextUtils.isEmpty(rspupdate)) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(rspupdate);
            // Only a top-level "status" key counts, and text that is not a JSON object gives
            // false.
            return jsonObject.has("status");
        } catch (Exception e) {
        }
        return false;
    }

}
