/*
 * Thin wrappers that pass tag and message straight to android.util.Log at error and debug level.
 */
package com.valrivel.utils;

import android.util.Log;

/**
 * 带标签的日志。
 */
public class LogUtils2 {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
