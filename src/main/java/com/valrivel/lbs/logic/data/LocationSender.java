/*
 * Sends one request to the lbs locate URL, asking the card with the given mobile number to report
 * its position.
 */
package com.valrivel.lbs.logic.data;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.util.LogUtil;
import com.google.gson.reflect.TypeToken;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

/**
 * 让辅卡(按卡的手机号)立即上报一次位置；应答不需要处理，失败只记日志。
 */
public class LocationSender extends ApiHelper {

    private static final LocationSender instance = new LocationSender();

    public static LocationSender getInstance() {
        return instance;
    }

    public void sendLocation(Context context, String mobile) {
        // The URL comes from a string resource, and the common parameters are added before the
        // mobile number.
        VcomApi api = new VcomApi(getApiUrl(R.string.url_lbs_locate));
        addCommonParams(api);
        api.addParams("mobile", mobile);
        // There is no success listener and the reply is parsed only to a plain Object, so the
        // reply is never used and errors are only logged.
        RequestManager.doRequest(new VCRequest<Object>(context, api, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e("sendLocation: " + error);
            }
        }, new JsonParser<Object>(new TypeToken<Object>() {
        })), context);
    }
}
