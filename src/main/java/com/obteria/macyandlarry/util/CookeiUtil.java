/*
 * Sets a fixed device cookie on a URL in either the platform or the X5 WebView cookie store and
 * remembers that URL. getCookieValue later searches the platform store's cookies for that URL by
 * name.
 */
package com.obteria.macyandlarry.util;

import android.text.TextUtils;
import android.webkit.CookieManager;

/**
 * 网页cookie：给网页加上设备信息cookie，读取已同步给网页的cookie值
 */
public class CookeiUtil {

    /**
     * 最近一次同步cookie的地址
     */
    private static String lastDomain;

    private static final String DEVICE_COOKIE = "deviceType=android";
    /**
     * 给网页地址加上设备信息cookie
     */
    public static void addDeviceInfoCookei(String domain, CookieManager cookieManager) {
        lastDomain = domain;
        cookieManager.setCookie(domain, DEVICE_COOKIE);
    }

    /**
     * 给X5网页的地址加上设备信息cookie
     */
    public static void addDeviceInfoCookei(String domain, com.tencent.smtt.sdk.CookieManager cookieManager) {
        lastDomain = domain;
        cookieManager.setCookie(domain, DEVICE_COOKIE);
    }

    /**
     * 读取最近一次同步的网页地址上名为name的cookie值，没有时返回""
     */
    public static String getCookieValue(String name) {
        if (TextUtils.isEmpty(lastDomain) || TextUtils.isEmpty(name)) {
            return "";
        }
        String cookies = CookieManager.getInstance().getCookie(lastDomain);
        if (cookies == null) {
            return "";
        }
        // The cookie header is split on ";" and each part at its first "=". For "a=1;
        // deviceType=android", the name "deviceType" yields "android"; parts without "=" or with
        // an empty name are skipped.
        for (String cookie : cookies.split(";")) {
            int index = cookie.indexOf('=');
            if (index > 0 && cookie.substring(0, index).trim().equals(name)) {
                return cookie.substring(index + 1).trim();
            }
        }
        return "";
    }
}
