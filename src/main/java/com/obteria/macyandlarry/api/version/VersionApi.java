/*
 * Asks the API server for the newest published version for this device type. The URL is the server
 * base plus the version path resource, device_type comes from ApiHelper, and the answer is parsed
 * as UxinVersion and delivered to the listener.
 */
package com.obteria.macyandlarry.api.version;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.entity.UxinVersion;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

/**
 * 版本接口。
 */
public class VersionApi extends ApiHelper {

    /**
     * 服务器上发布的最新版本(本设备类型)。
     */
    public static void getLatestVersion(Context context, Response.Listener<UxinVersion> listener,
                                        Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_latest_version));
        api.addParams("device_type", getDeviceType());
        RequestManager.doRequest(new VCRequest<UxinVersion>(context, api, listener, errorListener,
                new JsonParser<UxinVersion>(new TypeToken<UxinVersion>() {
                })) {
        }, context);
    }
}
