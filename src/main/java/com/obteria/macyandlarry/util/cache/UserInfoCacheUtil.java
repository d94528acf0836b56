/*
 * Keeps the signed-in user and their SSO authentication info in memory, loading each lazily from
 * storage. getUxinUser reads the user from the database until a non-null result is cached.
 * getSsoUserInfo reloads whenever its cached info is missing or expired, parsing JSON stored in
 * preferences under a per-user key. clear drops both, so the next calls read storage again.
 */
package com.obteria.macyandlarry.util.cache;

import android.text.TextUtils;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

public class UserInfoCacheUtil {

    private static class SingletonHolder {
        private static final UserInfoCacheUtil INSTANCE = new UserInfoCacheUtil();
    }

    private User mUxinUserInfo;
    private SSOAuthInfo mSsoUserInfo;

    //私有化构造方法
    private UserInfoCacheUtil() {
    }

    public static final UserInfoCacheUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public User getUxinUser() {
        if (mUxinUserInfo == null) {
            synchronized (this) {
                LogUtil.v("UserCache->get cache user from db");
                // A null result leaves the field null, so every later call retries the database.
                mUxinUserInfo = ProcessUtil.getUserFromDb(UxinApplication.getContext());
            }
        }
        if (mUxinUserInfo != null) {
            LogUtil.i("UserCache->get cache user ok");
        } else {
            LogUtil.e("UserCache->get cache user fail");
        }
        return mUxinUserInfo;
    }

    public SSOAuthInfo getSsoUserInfo() {
        String errorText = null;
        // Each check below throws, so every failure is logged in one place. On failure the field
        // keeps its previous value, null or the expired info, and that value is returned.
        if (mSsoUserInfo == null || mSsoUserInfo.isExpired()) {
            synchronized (this) {
                try {
                    LogUtil.v("UserCache->get cache sso info from db");
                    User user = ProcessUtil.getUser(UxinApplication.getContext());
                    if (user == null) {
                        throw new Exception("user is null.");
                    }
                    // The key is the user id directly followed by "web_authenticate"; for example,
                    // user 42 is stored under "42web_authenticate".
                    String cacheData = PreferencesUtils.getString(UxinApplication.getContext(), user.getUserId() + "web_authenticate");
                    if (TextUtils.isEmpty(cacheData)) {
                        throw new Exception("cache is null.");
                    }
                    SSOAuthInfo info = GsonUtil.fromJson(cacheData, SSOAuthInfo.class);
                    if (info == null || info.isExpired()) {
                        throw new Exception("cache is expired.");
                    }
                    mSsoUserInfo = info;
                } catch (DataParseError e) {
                    errorText = "cache data parser error.";
                } catch (Exception e) {
                    errorText = e.toString();
                }
            }
        }
        // errorText stays null when the cached value was still valid, so a cache hit also logs
        // success.
        if (errorText == null) {
            LogUtil.i("UserCache->get cache sso info ok");
        } else {
            LogUtil.e("UserCache->get cache sso info fail: " + errorText);
        }
        return mSsoUserInfo;
    }

    public synchronized void clear() {
        mUxinUserInfo = null;
        mSsoUserInfo = null;
    }
}
