/*
 * Sends one chat message to the API server. upload builds a VcomApi for the send-message URL, adds
 * the current user's common parameters and the message's receiver, group, type, content and time,
 * then queues a VCRequest whose JsonParser turns the answer into a Message for the listener.
 */
package com.obteria.macyandlarry.net.chat;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

/**
 * 发送聊天消息。
 */
public class MessageUploader extends ApiHelper {

    /** 本次发送上传的语音文件在服务器上的地址；只发文字时为 "" */
    public static String uploadedAudioPath = "";

    /**
     * 把消息发给服务器(带当前用户的公共参数)：接收人(receiver_type 1 为个人，2 为群组)、类型、内容、时间。
     * 应答为服务器保存的消息，带它的 message_id。
     */
    public static void upload(Context context, Message message, Response.Listener<Message> listener,
                              Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_send_message));
        addCommonParams(api);
        api.addParams("receiver_id", message.receiver_id);
        // receiver_type and message_type go through StringUtil.getNotNullStr before being added;
        // the other fields are passed as the message holds them.
        api.addParams("receiver_type", StringUtil.getNotNullStr(message.receiver_type));
        api.addParams("group_id", message.group_id);
        api.addParams("message_type", StringUtil.getNotNullStr(message.message_type));
        api.addParams("content", message.content);
        api.addParams("created_at", message.created_at);
        // The TypeToken's anonymous subclass keeps the generic target type Message available to
        // the parser at run time.
        RequestManager.doRequest(new VCRequest<Message>(context, api, listener, errorListener,
                new JsonParser<Message>(new TypeToken<Message>() {
                })) {
        }, context);
    }
}
