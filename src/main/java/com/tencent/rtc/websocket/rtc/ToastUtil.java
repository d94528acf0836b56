package com.tencent.rtc.websocket.rtc;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具类
 */
public class ToastUtil {

    /** A short toast; nothing when the context is gone (callers pass a weak reference's value). */
    public static void showShort(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
