/*
 * Null-tolerant string helpers. Null is treated as "" before any work, number parsing falls back
 * to a default instead of throwing, and the rest covers links, time and date text, HTML stripping
 * and phone number masking.
 */
package com.obteria.macyandlarry.util;

/** Null-safe string helpers. Numbers that don't parse read as 0 (or the given default). */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        // Unlike isEmpty, whitespace-only text such as "  " counts as blank.
        return str == null || str.trim().length() == 0;
    }

    public static String getNotNullStr(String str) {
        return str == null ? "" : str;
    }

    public static String getNotNullStr(Object obj) {
        return obj == null ? "" : String.valueOf(obj);
    }

    public static int parseInt(Object value) {
        // The object's toString text is parsed. For example, Integer 7 gives 7, while Double 7.0
        // reads as "7.0", fails to parse and gives 0.
        return parseInt(getNotNullStr(value), 0);
    }

    public static int parseInt(String value, int defValue) {
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. Text that is out of range, such
            // as "3000000000", throws NumberFormatException and returns defValue.
            return Integer.parseInt(getNotNullStr(value).trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static long parseLong(String value) {
        try {
            // Same trimming and fallback as parseInt, with 0 as the fixed default.
            return Long.parseLong(getNotNullStr(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float parseFloat(String value) {
        try {
            // Text such as "NaN" or "1e3" is valid here and does not fall back to 0.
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
        // The link is cut at whichever of '?' or '#' comes first.
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        path = path.substring(0, end);
        int dot = path.lastIndexOf('.');
        // A dot that sits before the last slash belongs to a folder name, not to the file. For
        // example, "a.b/file" gives "", while "v/clip.MP4?x=1#t" gives "mp4".
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase();
    }

    /** 秒数的时间文字："mm:ss"，满一小时为 "hh:mm:ss" */
    public static String getHMSTime(int seconds) {
        // Trace: 3725 gives h=1, m=2, s=5, so the result is "01:02:05". 125 gives "02:05".
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            return String.format(java.util.Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(java.util.Locale.US, "%02d:%02d", m, s);
    }

    /** 去掉 HTML 标签(&amp; 等实体还原为文字)；null 为 "" */
    public static String filterHtml(String html) {
        // Html.fromHtml parses the markup and keeps only its text, with entities decoded. Leading
        // and trailing whitespace is then trimmed.
        return android.text.Html.fromHtml(getNotNullStr(html)).toString().trim();
    }

    /** text 中第一段匹配 regex 的文字，没有时为 null */
    public static String getMatchedString(String text, String regex) {
        // The pattern is compiled on every call, and group() returns the whole first match, not a
        // capture group.
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(regex).matcher(getNotNullStr(text));
        return matcher.find() ? matcher.group() : null;
    }

    /** fmt 格式的日期文字读成日期，读不出时为 null */
    public static java.util.Date getDateFromStr(String date, String fmt) {
        try {
            // SimpleDateFormat is lenient by default and parses from the start of the text, so
            // out-of-range fields roll over and trailing text is ignored.
            return new java.text.SimpleDateFormat(fmt, java.util.Locale.CHINA).parse(getNotNullStr(date));
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /** 两段颜色的文字：head(人名)为蓝色 #48a0dc，tail 为灰色 #959595 */
    public static android.text.SpannableString getMuiltColorTextHW(android.content.Context context, String head, String tail) {
        String h = getNotNullStr(head);
        android.text.SpannableString text = new android.text.SpannableString(h + getNotNullStr(tail));
        // With an empty head the first span has zero length and all the text is grey.
        text.setSpan(new android.text.style.ForegroundColorSpan(android.graphics.Color.parseColor("#48a0dc")), 0,
                h.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new android.text.style.ForegroundColorSpan(android.graphics.Color.parseColor("#959595")), h.length(),
                text.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** 日期按 fmt 格式的文字，null 为 "" */
    public static String getDateStrFromDate(java.util.Date date, String fmt) {
        return date == null ? "" : new java.text.SimpleDateFormat(fmt, java.util.Locale.CHINA).format(date);
    }

    /** 隐藏手机号中间四位，如 "139****0001"；不足 11 位的原样返回(null 为 "") */
    public static String phoneNumMidHide(String mobile) {
        String phone = getNotNullStr(mobile);
        if (phone.length() < 11) {
            return phone;
        }
        // Keeps the first three digits and everything from the eighth on. Input longer than 11
        // characters keeps its whole tail.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** 中国大陆手机号：11 位数字，以 13..19 开头 */
    public static boolean isMobile(String mobile) {
        // matches needs the whole string to fit, so spaces or a "+86" prefix make the result
        // false.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
