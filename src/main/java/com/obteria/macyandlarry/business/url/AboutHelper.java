package com.obteria.macyandlarry.business.url;

import android.content.Context;
import android.webkit.CookieManager;

import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.util.CacheManager;

/**
 * 网页会话（SSO 登录态）的管理。
 */
public class AboutHelper {

    private final Context context;

    public AboutHelper(Context context) {
        this.context = context;
    }

    /**
     * 重置会话：忘掉缓存的 SSO 认证信息，并清掉网页保存的全部 cookie，之后的网页需要重新认证。
     */
    public void resetSession() {
        CacheManager.setAuthorInfo(null);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * 清掉网页的会话 cookie（上一个帐号的登录态），长期 cookie 保留。
     */
    public void clearSessionCache() {
        CookieManager cookieManager = CookieManager.getInstance();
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
}
