/*
 * Writes debug lines under one fixed tag, only while Init.isDebug is true.
 */
package com.obteria.macyandlarry.util;

import android.util.Log;

/**
 * 调试日志，只在 Init.isDebug 时输出。
 */
public class DebugLog {
    private static final String TAG = "uxin";

    public static void d(String msg) {
        if (Init.isDebug) {
            Log.d(TAG, msg);
        }
    }
}
