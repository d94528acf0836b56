/*
 * Refreshes the SSO information through AboutHelper on the application context. On success, it
 * fills the student-info cache only when the cache is empty, then posts an SSOAuthUpdateEvent on
 * the org.greenrobot EventBus. On failure, it writes a log line and posts nothing, so subscribers
 * keep their old data.
 */
package com.obteria.macyandlarry.business;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.business.event.SSOAuthUpdateEvent;
import com.obteria.macyandlarry.business.url.AboutHelper;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.LogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 重新取得 SSO 信息(学校、班级、会话票据)：缓存后以 SSOAuthUpdateEvent 发出；失败时只记日志。
 */
public class AuthSyncManager {

    /**
     * The single instance is created eagerly. It holds no state, so each call to syncAuthInfo
     * sends its own request.
     */
    private static final AuthSyncManager INSTANCE = new AuthSyncManager();

    public static AuthSyncManager getInstance() {
        return INSTANCE;
    }

    public void syncAuthInfo() {
        new AboutHelper(UxinApplication.getContext()).refreshSsoInfo(new Response.Listener<SSOAuthInfo>() {
            @Override
            public void onResponse(SSOAuthInfo info) {
                // 已有学生信息(如学生信息接口的)时不用 SSO 信息里较少的那份替换
                if (CacheManager.getStuInfo() == null) {
                    CacheManager.setStuInfo(info.getStudentInfo());
                }
                // The event is posted after the cache update, so subscribers that read the student
                // info already see it.
                EventBus.getDefault().post(new SSOAuthUpdateEvent(info));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e("syncAuthInfo: " + error);
            }
        });
    }
}
