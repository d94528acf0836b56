/*
 * App-page calls: a web app's page delivered as a Bundle, the app states and homework messages
 * fetched on the calling thread as raw JSON text, and the hint text read from one field. All of
 * them go through JsonParser's error check, either directly or through RAW_PARSER or stringField.
 */
package com.obteria.macyandlarry.api.request;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.parser.IParser;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.http.request.VCRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用页的接口：网页应用的页面、应用状态(角标和使用权限)、作业消息和应用提示语。
 */
public class AppRequest extends ApiHelper {

    /* 应答原文(不是业务错误时) */
    private static final IParser<String> RAW_PARSER = new IParser<String>() {
        @Override
        public String parse(String json) throws DataParseError {
            // The text is returned unchanged, so callers parse the app-state JSON themselves.
            JsonParser.checkError(json);
            return json;
        }
    };

    /**
     * 网页应用的页面：应答 {"url","title"}，交给 listener 的 Bundle 为 url、title 和 mType(应用类型)。
     */
    public static void getAppPage(Context context, final int type, Response.Listener<Bundle> listener,
                                  Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_app_page));
        addCommonParams(api);
        // type goes to the server as decimal text and is also copied into the Bundle as mType,
        // which is why it is final.
        api.addParams("type", String.valueOf(type));
        RequestManager.doRequest(new VCRequest<Bundle>(context, api, listener, errorListener, new IParser<Bundle>() {
            @Override
            public Bundle parse(String json) throws DataParseError {
                JsonParser.checkError(json);
                try {
                    JSONObject page = new JSONObject(json);
                    Bundle bundle = new Bundle();
                    // url is required: a missing key throws JSONException and becomes a
                    // DataParseError, while a missing title gives an empty string.
                    bundle.putString("url", page.getString("url"));
                    bundle.putString("title", page.optString("title"));
                    bundle.putInt("mType", type);
                    return bundle;
                } catch (JSONException e) {
                    throw new DataParseError(e);
                }
            }
        }) {
        }, context);
    }

    /**
     * 当前用户各应用的状态(在后台线程调用)：应答为 AppItemState 列表的 JSON。
     */
    public static String fetchAppStates(Context context) throws VolleyError {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_app_states));
        addCommonParams(api);
        // Blocks until the answer arrives, so it must not run on the main thread; the result is
        // cast to String since RAW_PARSER returns the text.
        return (String) SynRequest.instance(context, api, RAW_PARSER).getResult();
    }

    /**
     * 教师的作业消息(在后台线程调用)：应答为 {"hw_msgs": AppItemState 列表的 JSON 文本}。
     */
    public static String fetchHwMessages(Context context) throws VolleyError {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_app_hw_messages));
        addCommonParams(api);
        // Same as fetchAppStates with another URL; the hw_msgs value is itself JSON text that the
        // caller parses a second time.
        return (String) SynRequest.instance(context, api, RAW_PARSER).getResult();
    }

    /**
     * 应用的提示语：交给 listener 的是转班、转校前的确认提示(应答的 classChange)；失败时不回调。
     */
    public static void getAppHints(Context context, Response.Listener<String> listener) {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_app_hints));
        // Unlike the other calls here, no shared user parameters are added; a missing classChange
        // key gives an empty string.
        RequestManager.doRequest(new VCRequest<String>(context, api, listener, null,
                JsonParser.stringField("classChange")) {
        }, context);
    }
}
