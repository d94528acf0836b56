/*
 * Reaches the video-call backend. It resolves the signalling WebSocket address, and it issues two
 * HTTP requests, for the RTC signing parameters and for the call duration. Both requests use the
 * API server URL joined with a path from string resources. They add a school_id parameter, and the
 * signing request also adds login_name. The shared doRequest passes the unparsed answer text to
 * the caller's listener, or an error to the error listener.
 */
package com.tencent.rtc.websocket.rtc.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.tencent.rtc.R;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.parser.IParser;
import com.valrivel.common.http.request.VCRequest;

/**
 * 视频通话的服务接口：信令websocket地址、RTC签名参数、通话时长。应答原样（JSON文本）交给回调。
 */
public class RTCApi {
    /** 偏好设置：信令websocket地址，未设置时用资源 rtc_websocket_url */
    public static final String KEY_WEBSOCKET_URL = "rtc_websocket_url";

    public static String getWebsocketIp(Context context) {
        // A stored address overrides the packaged one. Both a missing value and an empty string
        // fall back to the resource.
        String url = PreferencesUtils.getString(context, KEY_WEBSOCKET_URL);
        return TextUtils.isEmpty(url) ? context.getString(R.string.rtc_websocket_url) : url;
    }

    /** 获取sdkappid、sig、secretkey：{"code":0,"data":{"sig":..,"sdkappid":..,"secretkey":..}} */
    public static void getRTCSDKAndSign(Context context, String schoolId, String loginName,
                                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(ApiHelper.getApiServerUrl() + context.getString(R.string.url_rtc_sign));
        api.addParams("school_id", schoolId);
        api.addParams("login_name", loginName);
        doRequest(context, api, listener, errorListener);
    }

    /** 获取学校的通话时长（分钟）：{"code":0,"data":"<分钟>"} */
    public static void getVideoDuration(Context context, String schoolId,
                                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(ApiHelper.getApiServerUrl() + context.getString(R.string.url_rtc_duration));
        api.addParams("school_id", schoolId);
        doRequest(context, api, listener, errorListener);
    }

    private static void doRequest(Context context, VcomApi api, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        // IParser.RAW means the listener gets the answer as a String, and each caller parses the
        // JSON itself.
        RequestManager.doRequest(new VCRequest<String>(context, api, listener, errorListener, IParser.RAW), context);
    }
}
