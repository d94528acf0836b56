/*
 * Fetches the school's electronic student card switches from the SSO service. The URL is built by
 * getSsoUrl, the only parameter is the session ticket ut, and the answer reaches the listener as
 * raw text for the caller to parse.
 */
package com.obteria.macyandlarry.net.sso;

import android.content.Context;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.parser.IParser;
import com.valrivel.common.http.request.VCRequest;

/**
 * 学校对电子学生证各项设置的开关(SSO 服务)。
 */
public class ESCardPermissionApi extends ApiHelper {

    /**
     * 以 SSO 会话票据 ut 取得所在学校的开关：应答原文(ESCardPermission 的 JSON)，
     * {"code":0,"data":[{"keyType":"SOS_SET_SWITCH","val":1},..]}，val 为 1 表示允许。
     */
    public static void getPermission(Context context, String accessToken, Response.Listener<String> listener,
                                     Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getSsoUrl(R.string.url_ecard_permission));
        // No common parameters are added here, unlike the API-server calls.
        api.addParams("ut", accessToken);
        RequestManager.doRequest(new VCRequest<String>(context, api, listener, errorListener, IParser.RAW) {
        }, context);
    }
}
