package com.obteria.macyandlarry.util;

/** Null-safe string helpers. Numbers that don't parse read as 0 (or the given default). */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static String getNotNullStr(String str) {
        return str == null ? "" : str;
    }

    public static String getNotNullStr(Object obj) {
        return obj == null ? "" : String.valueOf(obj);
    }

    public static int parseInt(Object value) {
        return parseInt(getNotNullStr(value), 0);
    }

    public static int parseInt(String value, int defValue) {
        try {
            return Integer.parseInt(getNotNullStr(value).trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static long parseLong(String value) {
        try {
            return Long.parseLong(getNotNullStr(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float parseFloat(String value) {
        try {
            return Float.parseFloat(getNotNullStr(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 是否为 http/https 网络地址 */
    public static boolean isCommonUrl(String url) {
        String lower = getNotNullStr(url).trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** 地址或路径中文件的类型(小写扩展名，不含查询参数)，没有时为 "" */
    public static String patternType(String url) {
        String path = getNotNullStr(url);
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        path = path.substring(0, end);
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase();
    }

    /** 秒数的时间文字："mm:ss"，满一小时为 "hh:mm:ss" */
    public static String getHMSTime(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(java.util.Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(java.util.Locale.US, "%02d:%02d", m, s);
    }

    /** 去掉 HTML 标签(&amp; 等实体还原为文字)；null 为 "" */
    public static String filterHtml(String html) {
        return android.text.Html.fromHtml(getNotNullStr(html)).toString().trim();
    }

    /** text 中第一段匹配 regex 的文字，没有时为 null */
    public static String getMatchedString(String text, String regex) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(regex).matcher(getNotNullStr(text));
        return matcher.find() ? matcher.group() : null;
    }

    /** 隐藏手机号中间四位，如 "139****0001"；不足 11 位的原样返回(null 为 "") */
    public static String phoneNumMidHide(String mobile) {
        String phone = getNotNullStr(mobile);
        if (phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
