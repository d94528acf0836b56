/*
 * Keeps process-wide static state behind the class lock: the SSO auth info, the current student,
 * the student's card, the school's card switches and the class-change hint. Setting or clearing
 * the auth info also writes it to per-user preferences through saveSsoInfo. The other values live
 * only in memory and are lost with the process. updateAppHints replaces the hint asynchronously
 * when the server answers.
 */
package com.obteria.macyandlarry.util;

import com.obteria.macyandlarry.entity.ESCardPermission;
import com.android.volley.Response;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.request.AppRequest;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.StudentCardInfo;
import com.obteria.macyandlarry.entity.StudentInfo;

/**
 * 进程内的缓存：登录后取得的 SSO 认证信息。
 */
public class CacheManager {

    private static SSOAuthInfo authorInfo;
    /** 家长帐户当前学生的信息 */
    private static StudentInfo stuInfo;
    /** 转班、转校前的确认提示 */
    private static String appHintClassChange = "转班或转校后，通讯录将重新同步，确定继续吗？";

    public static synchronized void setAuthorInfo(SSOAuthInfo info) {
        authorInfo = info;
        saveSsoInfo(info);
    }

    /**
     * SSO 信息也按用户保存在偏好设置里(键 "&lt;userId&gt;web_authenticate")，UserInfoCacheUtil 从那里读取；
     * 忘掉时一并删去。
     */
    private static void saveSsoInfo(SSOAuthInfo info) {
        android.content.Context context = com.obteria.macyandlarry.UxinApplication.getContext();
        com.obteria.macyandlarry.entity.User user = context == null ? null : ProcessUtil.getUser(context);
        // Without an application context or a logged-in user id there is no key to write under.
        // The preference copy then stays as it was, while the in-memory value still changes.
        if (user == null || StringUtil.isEmpty(user.getUserId())) {
            return;
        }
        // A null info is stored as "" rather than removing the key.
        PreferencesUtils.putString(context, user.getUserId() + "web_authenticate",
                info == null ? "" : com.valrivel.common.utils.GsonUtil.toJson(info));
        // The UserInfoCacheUtil cache is cleared so it reads the new preference value instead of a
        // stale one.
        com.obteria.macyandlarry.util.cache.UserInfoCacheUtil.getInstance().clear();
    }

    public static synchronized SSOAuthInfo getAuthorInfo() {
        return authorInfo;
    }

    public static synchronized StudentInfo getStuInfo() {
        return stuInfo;
    }

    public static synchronized void setStuInfo(StudentInfo info) {
        stuInfo = info;
    }

    /** 忘掉缓存的 SSO 认证信息(如通讯录更新失败时)，之后重新认证 */
    public static synchronized void clearAuthorInfo() {
        authorInfo = null;
        saveSsoInfo(null);
    }

    public static synchronized String getAppHintClassChange() {
        return appHintClassChange;
    }

    /** 向服务器取得应用的提示语，取得后替换缓存的转班、转校确认提示 */
    public static void updateAppHints() {
        AppRequest.getAppHints(UxinApplication.getContext(), new Response.Listener<String>() {
            @Override
            public void onResponse(String hint) {
                if (hint != null && hint.length() > 0) {
                    // The callback runs outside the static synchronized methods, so it takes the
                    // same class monitor they use; a null or empty answer keeps the current hint.
                    synchronized (CacheManager.class) {
                        appHintClassChange = hint;
                    }
                }
            }
        });
    }

    /** 当前学生的帐号，没有学生信息时为 null */
    public static synchronized String getStudentAccount() {
        return stuInfo == null ? null : stuInfo.studentAccount;
    }

    /** 当前学生的学生卡类型，没有学生信息时为 0 */
    public static synchronized int getStudentCartType() {
        return stuInfo == null ? 0 : StringUtil.parseInt(stuInfo.cardType);
    }

    /** 当前学生绑定的学生卡，学生信息取到前为 null */
    private static StudentCardInfo studentCardInfo;
    /** 学校对电子学生证各项设置的开关 */
    private static ESCardPermission esCardPermission;

    public static synchronized StudentCardInfo getStudentCardInfo() {
        return studentCardInfo;
    }

    public static synchronized void setStudentCardInfo(StudentCardInfo info) {
        studentCardInfo = info;
    }

    public static synchronized ESCardPermission getESCardPermissionInfo() {
        return esCardPermission;
    }

    public static synchronized void setESCardPermissionInfo(ESCardPermission permission) {
        esCardPermission = permission;
    }
}
