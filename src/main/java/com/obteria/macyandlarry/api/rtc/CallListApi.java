/*
 * Requests one page of the signed-in user's calls and hands the raw answer text to the listener.
 */
package com.obteria.macyandlarry.api.rtc;

import android.content.Context;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.parser.IParser;
import com.valrivel.common.http.request.VCRequest;

/**
 * 通话记录：按页（从 offset 起）取登录者的通话，应答原样（JSON文本）交给回调：
 * {"code":0,"total":..,"msg":"","data":[{name, calling_number, day, if_accept, calling_int, calling_at}]}
 */
public class CallListApi extends ApiHelper {

    public static void getCallList(Context context, String loginName, int offset, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_rtc_call_list));
        addCommonParams(api);
        api.addParams("login_name", loginName);
        // offset is sent as decimal text, for example 20 to start from the twenty-first call.
        api.addParams("offset", String.valueOf(offset));
        // Nothing here inspects code or data, so the listener must read code from the text itself.
        RequestManager.doRequest(new VCRequest<String>(context, api, listener, errorListener, IParser.RAW), context);
    }
}
