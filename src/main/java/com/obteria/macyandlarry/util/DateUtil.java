package com.obteria.macyandlarry.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app shows and logs them.
 */
public class DateUtil {

    /** The time in ms as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /** A date written in fromFmt, written again in toFmt; the text as it is when it doesn't parse. */
    public static String dateConvert(String date, String fromFmt, String toFmt) {
        if (date == null) {
            return "";
        }
        try {
            return new SimpleDateFormat(toFmt, Locale.CHINA).format(new SimpleDateFormat(fromFmt, Locale.CHINA).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** A time written "yyyy-MM-dd HH:mm:ss" (as getCurDate writes it); null when it doesn't parse. */
    public static Date parseDate(String value) {
        return value == null ? null : getDate(value, "yyyy-MM-dd HH:mm:ss");
    }

    /** The text read with the pattern (e.g. "HH:mm"); null when it doesn't parse. */
    public static Date getDate(String value, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
