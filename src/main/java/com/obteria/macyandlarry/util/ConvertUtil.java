/*
 * Parses integers leniently, giving 0 for null, blank, non-integer or out-of-range input.
 */
package com.obteria.macyandlarry.util;

/**
 * 数值转换：不是整数时为 0。
 */
public class ConvertUtil {

    public static int toInt(Object value) {
        return value == null ? 0 : parseInt(value.toString());
    }

    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
