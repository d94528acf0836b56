/*
 * Package-private helper used by StudentCardApi. post builds a request on the API server, adds the
 * common user parameters through ApiHelper, merges in the call's own parameters and queues the
 * request with RequestManager. JSON_OBJECT is a parser that only checks the reply is a JSON
 * object.
 */
package com.obteria.macyandlarry.net.api;

import android.content.Context;

import com.android.volley.Response;
import com.obteria.macyandlarry.api.ApiHelper;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.parser.IParser;
import com.valrivel.common.http.request.VCRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生卡平台和天波平台的请求：接口服务器上的地址，带当前用户的公共参数(用户名和安全签名)。
 */
class CardPlatformRequest extends ApiHelper {

    /** 应答读成 JSONObject(平台自己的 success/code 字段由调用方判断) */
    static final IParser<JSONObject> JSON_OBJECT = new IParser<JSONObject>() {
        @Override
        public JSONObject parse(String json) throws DataParseError {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                // The error carries the raw reply text rather than the JSONException, so what the
                // server sent is kept.
                throw new DataParseError(json);
            }
        }
    };

    static <T> void post(Context context, int urlRes, Map<String, String> params, IParser<T> parser,
                         Response.Listener<T> listener, Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(urlRes));
        // Common params go in first, so in putAll a caller key with the same name replaces the
        // common value.
        addCommonParams(api);
        api.getParams().putAll(params);
        // VCRequest is subclassed anonymously with an empty body; the reply reaches listener or
        // errorListener after the request completes.
        RequestManager.doRequest(new VCRequest<T>(context, api, listener, errorListener, parser) {
        }, context);
    }
}
