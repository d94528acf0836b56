/*
 * Builds and queues the class-circle topic requests against the hdxx service. Each public method
 * gets a VcomApi from hdxxApi, which joins the service URL with the given path resource and adds
 * the common parameters, then adds its own fields and queues a VCRequest through RequestManager.
 * The topic list is parsed as a List<Topic>, while like, comment and delete go through request,
 * which parses the answer as BJQCodeMsg. Results and failures reach the caller only through the
 * given listeners.
 */
package com.obteria.macyandlarry.api.topic;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.entity.BJQCodeMsg;
import com.obteria.macyandlarry.entity.Topic;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

import java.util.List;

/**
 * 班级圈的话题列表、点赞、评论和删除(互动学习服务 hdxx)，都带通用参数；点赞、评论、删除应答 BJQCodeMsg。
 */
public class TopicApi extends ApiHelper {

    /** 班级(classId)的话题，新的在前，从 offset 起 size 条(ut：SSO 登录的票据) */
    public static void getTopics(Context context, String ut, String classId, int offset, int size,
                                 Response.Listener<List<Topic>> listener, Response.ErrorListener errorListener) {
        VcomApi api = hdxxApi(context, R.string.url_topic_list);
        api.addParams("ut", ut);
        api.addParams("classId", classId);
        // Paging numbers are sent as decimal strings. For example, offset 20 with size 10 asks for
        // at most 10 topics after the first 20.
        api.addParams("offset", String.valueOf(offset));
        api.addParams("size", String.valueOf(size));
        // The anonymous TypeToken subclass keeps the generic List<Topic> type, so the parser can
        // build the list elements.
        RequestManager.doRequest(new VCRequest<List<Topic>>(context, api, listener, errorListener,
                new JsonParser<List<Topic>>(new TypeToken<List<Topic>>() {
                })), context);
    }

    /** 赞话题 */
    public static void like(Context context, String topicId, Response.Listener<BJQCodeMsg> listener,
                            Response.ErrorListener errorListener) {
        VcomApi api = hdxxApi(context, R.string.url_topic_like);
        api.addParams("topicId", topicId);
        request(context, api, listener, errorListener);
    }

    /** 评论话题 */
    public static void comment(Context context, String topicId, String content, Response.Listener<BJQCodeMsg> listener,
                               Response.ErrorListener errorListener) {
        VcomApi api = hdxxApi(context, R.string.url_topic_comment);
        api.addParams("topicId", topicId);
        api.addParams("content", content);
        request(context, api, listener, errorListener);
    }

    /** 删除自己发表的话题 */
    public static void delete(Context context, String topicId, Response.Listener<BJQCodeMsg> listener,
                              Response.ErrorListener errorListener) {
        VcomApi api = hdxxApi(context, R.string.url_topic_delete);
        api.addParams("topicId", topicId);
        request(context, api, listener, errorListener);
    }

    /**
     * All four calls share this, so every topic request carries the same common parameters before
     * its own fields.
     */
    private static VcomApi hdxxApi(Context context, int urlRes) {
        VcomApi api = new VcomApi(getHdxxUrl(context, urlRes));
        addCommonParams(api);
        return api;
    }

    private static void request(Context context, VcomApi api, Response.Listener<BJQCodeMsg> listener,
                                Response.ErrorListener errorListener) {
        // One parser type serves like, comment and delete, so their listeners all receive a
        // BJQCodeMsg.
        RequestManager.doRequest(new VCRequest<BJQCodeMsg>(context, api, listener, errorListener,
                new JsonParser<BJQCodeMsg>(new TypeToken<BJQCodeMsg>() {
                })), context);
    }
}
