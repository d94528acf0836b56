/*
 * Normalises web addresses before pages load them: adds a missing scheme, prefixes the service
 * address to app-relative paths, percent-encodes, and cuts out scheme and host for domains or
 * cookies. It also classifies addresses and page types: server error pages, Taobao or Tmall item
 * pages, and the page type that may not go back in history.
 */
package com.obteria.macyandlarry.webview;

import android.net.Uri;
import android.text.TextUtils;

import com.obteria.macyandlarry.util.Init;

/**
 * 网页地址的处理
 */
public class WebUrlHelper {

    /**
     * 需要转到普通网页打开的错误页
     */
    private static final String[] COMMON_PAGES = new String[]{"common/error_500.jsp", "common/error_404.jsp"};

    /**
     * 补全地址：去掉首尾空白，没有协议的加上http://
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return "";
        }
        url = url.trim();
        if (url.length() > 0 && !url.contains("://") && !url.startsWith("javascript:")) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * 补全地址后把其中的中文、空格等字符编码(已编码的%xx保留)
     */
    public static String buildEncodedUrl(String url) {
        // The listed characters, '%' among them, stay as they are, so an existing %20 is not
        // encoded again; a space becomes %20 and each Chinese character its UTF-8 %xx bytes.
        return Uri.encode(formatUrl(url), ":/?#[]@!$&'()*+,;=%~");
    }

    /**
     * 应用内页面地址：以/开头的相对地址补上服务地址
     */
    public static String formatTabUrl(String url) {
        if (url != null && url.trim().startsWith("/") && !TextUtils.isEmpty(Init.SERVICEIP)) {
            String base = Init.SERVICEIP;
            if (base.endsWith("/")) {
                base = base.substring(0, base.length() - 1);
            }
            return formatUrl(base + url.trim());
        }
        return formatUrl(url);
    }

    /**
     * 地址的协议加主机(含端口)部分，如http://a.b.com:8080
     */
    public static String getDomainUrl(String url) {
        Uri uri = Uri.parse(formatUrl(url));
        if (uri.getScheme() == null || uri.getAuthority() == null) {
            return "";
        }
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    /**
     * 设置cookie用的地址(协议加主机)
     */
    public static String getCookieDomain(String url) {
        Uri uri = Uri.parse(formatUrl(url));
        if (uri.getScheme() == null || uri.getHost() == null) {
            // When no scheme or host can be read, the argument is returned unchanged, even null;
            // unlike getDomainUrl, the port is left out.
            return url;
        }
        return uri.getScheme() + "://" + uri.getHost();
    }

    /**
     * 不在网页历史中后退的页面类型：支付页(4150)
     */
    public static boolean isBackDisabled(int type) {
        return type == 4150;
    }

    /**
     * 服务端的出错页面，转到普通网页打开
     */
    public static boolean isCommonWebUrl(String url) {
        if (url == null) {
            return false;
        }
        for (String page : COMMON_PAGES) {
            // A plain substring test, so the error page name matches anywhere in the address,
            // query included.
            if (url.contains(page)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 淘宝/天猫的商品详情页
     */
    public static boolean isTaobaoUrl(String url) {
        String host = Uri.parse(formatUrl(url)).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        return (host.startsWith("item.") || host.startsWith("detail."))
                && (host.endsWith("taobao.com") || host.endsWith("tmall.com"));
    }
}
