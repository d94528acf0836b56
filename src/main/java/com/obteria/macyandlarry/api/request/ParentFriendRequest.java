/*
 * Fetches the newest parent-circle message id as plain text.
 */
package com.obteria.macyandlarry.api.request;

import android.content.Context;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

/**
 * 家长圈。
 */
public class ParentFriendRequest extends ApiHelper {

    /**
     * 家长圈最新一条消息的 id(应答 {"newsId"})。
     */
    public static void request(Context context, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        // Built on the API server address with the shared user parameters.
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_parent_friend_latest));
        addCommonParams(api);
        // stringField returns an empty string when newsId is absent, so the listener may get empty
        // text; an error object fails with DataParseError instead.
        RequestManager.doRequest(new VCRequest<String>(context, api, listener, errorListener,
                JsonParser.stringField("newsId")) {
        }, context);
    }
}
