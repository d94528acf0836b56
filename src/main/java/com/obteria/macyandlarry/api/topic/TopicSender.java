/*
 * Publishes a class-circle topic with its attachments. postTopic drops the "add" cells, then
 * uploadNext sends the pictures one at a time through MultipartUploader. Each upload starts only
 * from the previous one's success callback. After the last picture, post sends the content, the
 * joined class ids and the pictures as JSON. Video topics skip uploading and go straight to post
 * with their ready JSON. The pictures list holds the caller's TopicAttach objects, so their thumb
 * and fileurl are rewritten in place to the server's file name.
 */
package com.obteria.macyandlarry.api.topic;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.api.upload.MultipartUploader;
import com.obteria.macyandlarry.entity.BJQCodeMsg;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.obteria.macyandlarry.entity.TopicAttach;
import com.obteria.macyandlarry.entity.UploadResultEntity;
import com.obteria.macyandlarry.parser.UploadResultParser;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;
import com.valrivel.common.utils.GsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级圈发表话题(互动学习服务 hdxx)。参数：通用参数、content、classIds(逗号分隔)、attachments(TopicAttach 的
 * JSON 数组)；应答 BJQCodeMsg。
 */
public class TopicSender extends ApiHelper {

    /**
     * 发表文字和图片的话题：图片(thumb 为手机上的文件，“添加”格子除外)逐个上传，附件带上上传服务答复的地址后发表；
     * 有一张上传失败时交给 errorListener，不发表。
     */
    public static void postTopic(Context context, String text, List<SSOClassInfo> classes, List<TopicAttach> attachments,
                                 Response.Listener<BJQCodeMsg> listener, Response.ErrorListener errorListener) {
        // Only real pictures are kept, because the isAdd placeholder has no local file to upload.
        List<TopicAttach> pictures = new ArrayList<TopicAttach>();
        for (TopicAttach attach : attachments) {
            if (!attach.isAdd) {
                pictures.add(attach);
            }
        }
        uploadNext(context, text, classes, pictures, 0, listener, errorListener);
    }

    private static void uploadNext(final Context context, final String text, final List<SSOClassInfo> classes,
                                   final List<TopicAttach> pictures, final int index,
                                   final Response.Listener<BJQCodeMsg> listener, final Response.ErrorListener errorListener) {
        // An index past the end means every picture has its server address, so the topic is
        // posted. With no pictures, the first call comes straight here.
        if (index >= pictures.size()) {
            post(context, R.string.url_topic_send, text, classes, GsonUtil.toJson(pictures), listener, errorListener);
            return;
        }
        final TopicAttach picture = pictures.get(index);
        Map<String, File> files = new HashMap<String, File>();
        // The service receives the file under the field name "filename". Passing a null URL to the
        // uploader selects the service's file path.
        files.put("filename", new File(picture.thumb));
        try {
            MultipartUploader.upload(null, null, files, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    UploadResultEntity result = new UploadResultParser().parse(response);
                    // A missing parse result, an issuc other than 1, or an empty filename all
                    // count as failure. The chain stops here, so later pictures are not sent and
                    // the topic is not posted.
                    if (result == null || result.issuc != 1 || TextUtils.isEmpty(result.filename)) {
                        errorListener.onErrorResponse(new VolleyError(result == null ? null : result.msg));
                        return;
                    }
                    picture.fileurl = result.filename;
                    // thumb is replaced as well, so the JSON sent with the topic refers to the
                    // uploaded file rather than the phone's path.
                    picture.thumb = result.filename;
                    uploadNext(context, text, classes, pictures, index + 1, listener, errorListener);
                }
            }, errorListener);
        } catch (IOException e) {
            // Reached when the file cannot be read while the body is built; nothing was queued for
            // this picture, and the topic is not posted.
            errorListener.onErrorResponse(new VolleyError(e));
        }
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
        // For example, classes with ids 12 and 34 give "12,34"; an empty class list gives an empty
        // string.
        api.addParams("classIds", TextUtils.join(",", ids));
        api.addParams("attachments", attachments);
        RequestManager.doRequest(new VCRequest<BJQCodeMsg>(context, api, listener, errorListener,
                new JsonParser<BJQCodeMsg>(new TypeToken<BJQCodeMsg>() {
                })), context);
    }
}
