/*
 * Manages the web pages' SSO session and opens app pages. open asks the server for an app page,
 * while openAttendance and openExpanded build the URL locally. All three post an OpenPageEvent to
 * the default EventBus instead of returning a value, so the opening screen must be registered for
 * it. The SSO info lives in CacheManager: refreshSsoInfo and requestLogin write it on success,
 * fetchSsoInfo reads it first, and resetSession and handleAuthTimeout clear it so the next fetch
 * goes back to the server.
 */
package com.obteria.macyandlarry.business.url;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.activity.AboutActivity;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.api.request.AppRequest;
import com.obteria.macyandlarry.business.event.OpenPageEvent;
import com.obteria.macyandlarry.business.event.SSOAuthEvent;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.util.CacheManager;

import de.greenrobot.event.EventBus;

/**
 * 网页会话（SSO 登录态）的管理。
 */
public class AboutHelper {

    private final Context context;
    /** 要打开的网页应用的类型(open) */
    private int type;

    /**
     * With this constructor type stays 0, so open() would request the page of type 0.
     */
    public AboutHelper(Context context) {
        this.context = context;
    }

    public AboutHelper(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * 打开类型为 type 的网页应用：向服务器取得应用的页面，结果以 OpenPageEvent 发到 EventBus。成功时 bundle 为
     * 页面的 url、title 和 mType(应用类型)，失败时 message 为提示。
     */
    public void open() {
        // The error path never sets success, so subscribers check success before reading bundle or
        // message.
        AppRequest.getAppPage(context, type, new Response.Listener<Bundle>() {
            @Override
            public void onResponse(Bundle bundle) {
                OpenPageEvent event = new OpenPageEvent();
                event.success = true;
                event.bundle = bundle;
                EventBus.getDefault().post(event);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                OpenPageEvent event = new OpenPageEvent();
                event.message = new ErrorMessageParser().getErrorMessage(context, error);
                EventBus.getDefault().post(event);
            }
        });
    }

    /** 打开考勤页面(OpenPageEvent，同 open) */
    public void openAttendance() {
        // Uses the context given at construction, while openExpanded uses the one passed in.
        postPage(context, com.obteria.macyandlarry.R.string.url_page_attendance, "考勤");
    }

    /** 打开拓展提升的列表页面(OpenPageEvent，同 open) */
    public void openExpanded(Context context) {
        postPage(context, com.obteria.macyandlarry.R.string.url_page_hw_extension_list, "拓展提升");
    }

    /**
     * Unlike a server page from open, this bundle has only url and title and no mType, so a
     * subscriber reading mType gets Bundle's default.
     */
    private static void postPage(Context context, int pathRes, String title) {
        OpenPageEvent event = new OpenPageEvent();
        event.success = true;
        event.bundle = new Bundle();
        event.bundle.putString("url", com.obteria.macyandlarry.webview.WebUrlHelper.formatTabUrl(context.getString(pathRes)));
        event.bundle.putString("title", title);
        EventBus.getDefault().post(event);
    }

    /** 重新取得 SSO 信息并缓存(网页和预习作业用它的 ut)；失败时保留原来的 */
    public void refresh() {
        // The listener does nothing and the error listener is null. The only effect is the cache
        // write in refreshSsoInfo on success, and a failure leaves the previous value in place.
        refreshSsoInfo(new Response.Listener<SSOAuthInfo>() {
            @Override
            public void onResponse(SSOAuthInfo info) {
            }
        }, null);
    }

    /**
     * 重置会话：忘掉缓存的 SSO 认证信息，并清掉网页保存的全部 cookie，之后的网页需要重新认证。
     */
    public void resetSession() {
        CacheManager.setAuthorInfo(null);
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies with a null callback does not wait for the removal, and flush then
        // writes the cookie store to storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * 清掉网页的会话 cookie（上一个帐号的登录态），长期 cookie 保留。
     */
    public void clearSessionCache() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Only cookies without an expiry are removed.
        cookieManager.removeSessionCookies(null);
        cookieManager.flush();
    }

    /**
     * 登录后取得的 SSO 认证信息，没有时为 null。
     */
    public SSOAuthInfo getSSOAuthInfo() {
        return CacheManager.getAuthorInfo();
    }

    /**
     * 交给网页的权益 cookie：buyState=<状态>；没有时为 ""。
     */
    public String getBuyState() {
        SSOAuthInfo info = CacheManager.getAuthorInfo();
        // Null and empty are treated alike; a buyState of "1" gives "buyState=1".
        if (info == null || info.getBuyState() == null || info.getBuyState().length() == 0) {
            return "";
        }
        return "buyState=" + info.getBuyState();
    }

    /**
     * 网页报告认证超时：忘掉缓存的 SSO 认证信息，下次重新认证。
     */
    public void handleAuthTimeout() {
        CacheManager.setAuthorInfo(null);
    }

    /**
     * 打开“关于”页面。
     */
    public void openAbout(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * SSO 信息：已缓存时直接交给 listener，否则向 SSO 服务取得(同 refreshSsoInfo)。
     */
    public void fetchSsoInfo(Response.Listener<SSOAuthInfo> listener, Response.ErrorListener errorListener) {
        SSOAuthInfo info = CacheManager.getAuthorInfo();
        if (info != null) {
            // A cached value is handed back synchronously on the caller's thread and errorListener
            // is not used; only a cache miss makes a request.
            listener.onResponse(info);
        } else {
            refreshSsoInfo(listener, errorListener);
        }
    }

    /**
     * 向 SSO 服务重新取得 SSO 信息，缓存后交给 listener。
     */
    public void refreshSsoInfo(final Response.Listener<SSOAuthInfo> listener, Response.ErrorListener errorListener) {
        ApiHelper.requestSsoLogin(new Response.Listener<SSOAuthInfo>() {
            @Override
            public void onResponse(SSOAuthInfo info) {
                // The cache is written before the listener runs, so the listener already sees the
                // new info through CacheManager.
                CacheManager.setAuthorInfo(info);
                listener.onResponse(info);
            }
        }, errorListener);
    }

    /**
     * SSO 登录：缓存 SSO 信息和其中的学生信息，结果以 SSOAuthEvent 发到 EventBus。
     */
    public void requestLogin() {
        ApiHelper.requestSsoLogin(new Response.Listener<SSOAuthInfo>() {
            @Override
            public void onResponse(SSOAuthInfo info) {
                CacheManager.setAuthorInfo(info);
                // Unlike refreshSsoInfo, login also caches the student info from the response, and
                // both caches are written before the success event is posted.
                CacheManager.setStuInfo(info.getStudentInfo());
                EventBus.getDefault().post(new SSOAuthEvent(true, info));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EventBus.getDefault().post(new SSOAuthEvent(false, null));
            }
        });
    }
}
