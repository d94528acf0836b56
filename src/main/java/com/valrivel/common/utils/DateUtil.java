/*
 * Formats millisecond timestamps for display.
 */
package com.valrivel.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期的显示。
 */
public class DateUtil {

    /** 毫秒时间显示为 "yyyy-MM-dd HH:mm" */
    public static String getCurDateOther(long millis) {
        // Uses a new formatter each call, so threads share none, in the device's time zone.
        // Example: 0 in UTC+8 gives "1970-01-01 08:00".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
