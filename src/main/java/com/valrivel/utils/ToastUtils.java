/*
 * Shows a short toast through the application context; like any Toast, it needs a thread with a
 * Looper, normally the main thread.
 */
package com.valrivel.utils;

import android.widget.Toast;

import com.obteria.macyandlarry.UxinApplication;

/**
 * 不需要页面的短提示(用应用的 Context)。
 */
public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(UxinApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
