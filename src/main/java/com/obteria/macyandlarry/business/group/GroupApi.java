package com.obteria.macyandlarry.business.group;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

/**
 * 群组接口。
 */
public class GroupApi extends ApiHelper {

    /**
     * 修改群组名称(带当前用户的公共参数)。
     */
    public static void renameGroup(Context context, String groupId, String newName,
                                   Response.Listener<CodeMessage> listener, Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_rename_group));
        addCommonParams(api);
        api.addParams("group_id", groupId);
        api.addParams("group_name", newName);
        RequestManager.doRequest(new VCRequest<CodeMessage>(context, api, listener, errorListener,
                new JsonParser<CodeMessage>(new TypeToken<CodeMessage>() {
                })) {
        }, context);
    }
}
