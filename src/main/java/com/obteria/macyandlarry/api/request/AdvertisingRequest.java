/*
 * Asks whether ads newer than the local version exist and delivers the parsed AdvertisingInfo.
 */
package com.obteria.macyandlarry.api.request;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.entity.AdvertisingInfo;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

/**
 * 应用页的广告。
 */
public class AdvertisingRequest extends ApiHelper {

    /**
     * 比本地广告版本 adsNo 新的广告：有新版本时应答 statusCode 0、新的 adsNo 和广告列表，否则 statusCode 1。
     */
    public static void request(Context context, String adsNo, Response.Listener<AdvertisingInfo> listener,
                               Response.ErrorListener errorListener) {
        // Built on the API server address plus the url_advertising path, with the shared user
        // parameters.
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_advertising));
        addCommonParams(api);
        api.addParams("ads_no", adsNo);
        // JsonParser fails only on error or error_code, so the statusCode 1 answer still reaches
        // the listener, which must check statusCode before using the ad list.
        RequestManager.doRequest(new VCRequest<AdvertisingInfo>(context, api, listener, errorListener,
                new JsonParser<AdvertisingInfo>(new TypeToken<AdvertisingInfo>() {
                })) {
        }, context);
    }
}
