/*
 * Homework calls: a voice upload through MultipartUploader, asynchronous reads and a correction
 * submit sent through the ApiHelper helpers api and request, and three fetch methods that block
 * the calling thread through SynRequest. The blocking fetches return the parsed result directly or
 * throw VolleyError, while the others report through the given listeners.
 */
package com.obteria.macyandlarry.api.homework;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.api.upload.MultipartUploader;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.HWContentStatus;
import com.obteria.macyandlarry.entity.HWOnlineNewContent;
import com.obteria.macyandlarry.entity.HWPreviewContent;
import com.obteria.macyandlarry.entity.ResourcesFromPC;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.obteria.macyandlarry.entity.Topic;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.utils.GsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Homework calls to the area's servers.
 */
public class HWApi extends ApiHelper {

    /**
     * Uploads a voice file (field "filename") to the upload service, as the signed-in user. The listener gets the
     * stored file's path relative to the upload service; a file that cannot be read goes to the error listener.
     */
    public static void uploadVoice(String filePath, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener) {
        // Only the user name travels as a form field; the file goes in the separate file map under
        // the field name filename.
        Map<String, String> params = new HashMap<>();
        params.put("user_name", getRegisterName());
        Map<String, File> files = new HashMap<>();
        files.put("filename", new File(filePath));
        try {
            MultipartUploader.upload(getUploadUrlForUser(R.string.url_upload_voice), params, files, listener,
                    errorListener);
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError(e));
            }
        }
    }

    /** 最新的预习作业(ut：SSO 登录的票据) */
    public static void getPreviewHW(String ut, Context context, Response.Listener<HWPreviewContent> listener,
                                    Response.ErrorListener errorListener) {
        VcomApi api = api(context, R.string.url_hw_preview);
        // ut is the only parameter added here to what api builds.
        api.addParams("ut", ut);
        request(context, api, new TypeToken<HWPreviewContent>() {
        }, listener, errorListener);
    }

    /** 最新的网上作业 */
    public static void getOnlineHW(Context context, Response.Listener<HWOnlineNewContent> listener,
                                   Response.ErrorListener errorListener) {
        request(context, api(context, R.string.url_hw_online), new TypeToken<HWOnlineNewContent>() {
        }, listener, errorListener);
    }

    /** 拓展提升资源：第 page 页(从 1 起)，每页 size 条，type 为资源类型 */
    public static void getTZTSHW(Context context, int page, int type, int size,
                                 Response.Listener<ResourcesFromPC> listener, Response.ErrorListener errorListener) {
        VcomApi api = api(context, R.string.url_hw_extension);
        // Numbers go as decimal text; for example page 2, type 1, size 10 becomes page=2, type=1,
        // size=10.
        api.addParams("page", String.valueOf(page));
        api.addParams("type", String.valueOf(type));
        api.addParams("size", String.valueOf(size));
        request(context, api, new TypeToken<ResourcesFromPC>() {
        }, listener, errorListener);
    }

    /** 班级圈是否有新话题(Topic.isnet) */
    public static void getBjqNews(Context context, Response.Listener<Topic> listener,
                                  Response.ErrorListener errorListener) {
        request(context, api(context, R.string.url_hw_bjq_news), new TypeToken<Topic>() {
        }, listener, errorListener);
    }

    /** 提交作业批改：批改的提交(theme_id)、内容、时间、批注图片；应答为保存的批改 */
    public static void submitCorrection(Context context, ThemeComment comment, Response.Listener<ThemeComment> listener,
                                        Response.ErrorListener errorListener) {
        VcomApi api = api(context, R.string.url_hw_correct);
        api.addParams("theme_id", comment.theme_id);
        api.addParams("user_id", comment.user_id);
        api.addParams("true_name", comment.true_name);
        api.addParams("content", comment.content);
        api.addParams("create_at", comment.create_at);
        // The attachment list is turned into JSON text so the whole list travels as one form
        // parameter.
        api.addParams("attach_list", GsonUtil.toJson(comment.getAttach_list()));
        request(context, api, new TypeToken<ThemeComment>() {
        }, listener, errorListener);
    }

    /** 一类作业(message_type)从 offset 起的 size 条，新的在前；在调用的线程上等应答(不可在主线程) */
    @SuppressWarnings("unchecked")
    public static List<HWContent> fetchHomeworks(Context context, int type, int offset, int size) throws VolleyError {
        VcomApi api = api(context, R.string.url_hw_list);
        // For paging, offset 0 with size 10 asks for the ten newest, and the next page starts at
        // offset 10.
        api.addParams("message_type", String.valueOf(type));
        api.addParams("offset", String.valueOf(offset));
        api.addParams("size", String.valueOf(size));
        // getResult returns a plain object, so the list JsonParser built is cast back; the
        // unchecked warning is suppressed for that cast.
        return (List<HWContent>) SynRequest.instance(context, api, new JsonParser<List<HWContent>>(
                new TypeToken<List<HWContent>>() {
                })).getResult();
    }

    /** 作业(message_id 或提交编号，逗号分隔)最新的提交情况；在调用的线程上等应答 */
    public static HWContentStatus fetchSubmitStatus(Context context, String ids) throws VolleyError {
        VcomApi api = api(context, R.string.url_hw_status);
        // ids is sent as given, for example 12,15 for two homeworks.
        api.addParams("ids", ids);
        return (HWContentStatus) SynRequest.instance(context, api, new JsonParser<HWContentStatus>(
                new TypeToken<HWContentStatus>() {
                })).getResult();
    }

    /**
     * 按批次号(逗号分隔)取作业：urlRes 为 url_hw_batch_status(完成状态)、url_hw_batch_content(批量作业的内容)或
     * url_hw_message_content(消息作业的内容)；在调用的线程上等应答
     */
    @SuppressWarnings("unchecked")
    public static List<HWContent> fetchBatch(Context context, int urlRes, String batchIds) throws VolleyError {
        // The URL resource chooses which of the three answers is read; all three are parsed with
        // the same HWContent list type.
        VcomApi api = api(context, urlRes);
        api.addParams("batch_ids", batchIds);
        return (List<HWContent>) SynRequest.instance(context, api, new JsonParser<List<HWContent>>(
                new TypeToken<List<HWContent>>() {
                })).getResult();
    }
}
