package com.obteria.macyandlarry.api.topic;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.entity.BJQCodeMsg;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.obteria.macyandlarry.entity.TopicAttach;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;
import com.valrivel.common.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈发表话题(互动学习服务 hdxx)。参数：通用参数、content、classIds(逗号分隔)、attachments(TopicAttach 的
 * JSON 数组)；应答 BJQCodeMsg。
 */
public class TopicSender extends ApiHelper {

    /** 发表文字和图片、语音的话题 */
    public static void postTopic(Context context, String text, List<SSOClassInfo> classes, List<TopicAttach> attachments,
                                 Response.Listener<BJQCodeMsg> listener, Response.ErrorListener errorListener) {
        post(context, R.string.url_topic_send, text, classes, GsonUtil.toJson(attachments), listener, errorListener);
    }

    /** 发表小视频话题：attachmentsJson 为已上传的视频附件(BJQAttach.getVideoAttachJson) */
    public static void postVideoTopic(Context context, String text, List<SSOClassInfo> classes, String attachmentsJson,
                                      Response.Listener<BJQCodeMsg> listener, Response.ErrorListener errorListener) {
        post(context, R.string.url_topic_send_video, text, classes, attachmentsJson, listener, errorListener);
    }

    private static void post(Context context, int urlRes, String text, List<SSOClassInfo> classes, String attachments,
                             Response.Listener<BJQCodeMsg> listener, Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getHdxxUrl(context, urlRes));
        addCommonParams(api);
        List<String> ids = new ArrayList<String>();
        for (SSOClassInfo info : classes) {
            ids.add(info.classId);
        }
        api.addParams("content", text);
        api.addParams("classIds", TextUtils.join(",", ids));
        api.addParams("attachments", attachments);
        RequestManager.doRequest(new VCRequest<BJQCodeMsg>(context, api, listener, errorListener,
                new JsonParser<BJQCodeMsg>(new TypeToken<BJQCodeMsg>() {
                })), context);
    }
}
