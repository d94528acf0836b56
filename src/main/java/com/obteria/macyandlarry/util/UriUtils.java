/*
 * Joins a server base address and a relative path with exactly one slash between them, and passes
 * complete http or https links through unchanged.
 */
package com.obteria.macyandlarry.util;

/**
 * 地址的拼接。
 */
public class UriUtils {

    /**
     * 服务地址 base 接上相对路径 path，两者之间恰好一个 "/"；path 本身是完整的网络地址时原样返回。
     */
    public static String concatMapUrl(String base, String path) {
        String p = StringUtil.getNotNullStr(path);
        if (StringUtil.isCommonUrl(p)) {
            return p;
        }
        String b = StringUtil.getNotNullStr(base);
        // Only one trailing slash is removed, and the path gets one leading slash. For example,
        // "base/dl/" with "img/a.png" gives "base/dl/img/a.png".
        if (b.endsWith("/")) {
            b = b.substring(0, b.length() - 1);
        }
        // An empty path adds nothing, so the result is the base without its trailing slash.
        if (p.length() > 0 && !p.startsWith("/")) {
            p = "/" + p;
        }
        return b + p;
    }

    /**
     * 头像的完整地址：相对路径接在区域的下载地址后；空路径为 ""，已是完整地址时原样返回。
     */
    public static String getHeadImgAbsUrl(com.obteria.macyandlarry.entity.Domain domain, String path) {
        if (StringUtil.isEmpty(path)) {
            return "";
        }
        // A null domain turns a relative path into "/path" with no host.
        return concatMapUrl(domain == null ? "" : domain.getDownload_url(), path);
    }
}
