/*
 * Reads, marks, reminds and replies to notices, each built with the ApiHelper helpers api and
 * request and parsed into the type named by its TypeToken.
 */
package com.obteria.macyandlarry.api.notice;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.ThemeComment;
import com.valrivel.common.http.VcomApi;

import java.util.List;

/**
 * 通知：登录者发出和收到的通知，已阅、提醒未阅的人、回复。都带当前用户的公共参数。
 */
public class NoticeApi extends ApiHelper {

    /** 登录者发出和收到的通知，新的在前：每条带阅读情况和回复 */
    public static void getNotices(Context context, Response.Listener<List<MessageTheme>> listener,
                                  Response.ErrorListener errorListener) {
        // No paging parameters are sent, so the whole list comes in one answer.
        request(context, api(context, R.string.url_notice_list), new TypeToken<List<MessageTheme>>() {
        }, listener, errorListener);
    }

    /** 收到通知的人记为已阅 */
    public static void markRead(Context context, String noticeId, Response.Listener<CodeMessage> listener,
                                Response.ErrorListener errorListener) {
        VcomApi api = api(context, R.string.url_notice_read);
        // Only notice_id is added here; who read it comes from the current user's shared
        // parameters.
        api.addParams("notice_id", noticeId);
        request(context, api, new TypeToken<CodeMessage>() {
        }, listener, errorListener);
    }

    /** 发通知的人提醒还没阅读的人 */
    public static void remind(Context context, String noticeId, Response.Listener<CodeMessage> listener,
                              Response.ErrorListener errorListener) {
        VcomApi api = api(context, R.string.url_notice_remind);
        // Same shape as markRead with another URL; the answer is a CodeMessage rather than the
        // notice.
        api.addParams("notice_id", noticeId);
        request(context, api, new TypeToken<CodeMessage>() {
        }, listener, errorListener);
    }

    /** 回复通知；应答为保存的回复 */
    public static void reply(Context context, String noticeId, String content, Response.Listener<ThemeComment> listener,
                             Response.ErrorListener errorListener) {
        VcomApi api = api(context, R.string.url_notice_reply);
        // content is sent as given, with no trimming or length check here.
        api.addParams("notice_id", noticeId);
        api.addParams("content", content);
        // The saved reply comes back as a ThemeComment, the same type HWApi.submitCorrection
        // returns.
        request(context, api, new TypeToken<ThemeComment>() {
        }, listener, errorListener);
    }
}
