/*
 * Group requests against the API server. Each builds a VcomApi from the server base URL and a
 * string-resource path, adds ApiHelper's common parameters and the group fields, and queues a
 * VCRequest that parses the JSON reply with Gson. renameGroup yields a CodeMessage.
 * getGroupMembers yields a FriendGroup and also hands it to a LocalProcessor.
 */
package com.obteria.macyandlarry.business.group;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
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
        // context must be non-null: it supplies the URL path and is the context the request is
        // queued with.
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_rename_group));
        addCommonParams(api);
        api.addParams("group_id", groupId);
        api.addParams("group_name", newName);
        // The anonymous TypeToken subclass lets Gson keep CodeMessage as the target type at
        // runtime.
        RequestManager.doRequest(new VCRequest<CodeMessage>(context, api, listener, errorListener,
                new JsonParser<CodeMessage>(new TypeToken<CodeMessage>() {
                })) {
        }, context);
    }

    /**
     * 群组的全部成员(带当前用户的公共参数)：应答的 FriendGroup 先交给 processor 保存，再交给 listener。
     */
    public static void getGroupMembers(Context context, String groupId, Response.Listener<FriendGroup> listener,
                                       Response.ErrorListener errorListener, LocalProcessor<FriendGroup> processor) {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_group_members));
        addCommonParams(api);
        api.addParams("group_id", groupId);
        VCRequest<FriendGroup> request = new VCRequest<FriendGroup>(context, api, listener, errorListener,
                new JsonParser<FriendGroup>(new TypeToken<FriendGroup>() {
                })) {
        };
        // Set before the request goes to RequestManager, so the processor is already attached when
        // the reply is handled.
        request.setLocalProcessor(processor);
        RequestManager.doRequest(request, context);
    }
}
