/*
 * Thin wrappers over Context broadcast registration and sending.
 */
package com.obteria.macyandlarry.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;import android.content.Intent;

/**
 * 应用内广播。
 */
public class BroadCastUtil {

    /** 注册接收系统广播(通知栏按钮的PendingIntent也能收到)，用同一个context注销 */
    public static void registerBroadCast(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
    }

    /** 只发给本应用的广播(限定包名，清单里注册的接收者也能收到) */
    public static void sendBroadInApp(Context context, Intent intent) {
        // setPackage changes the passed intent itself before sending, so the caller's intent stays
        // limited to this package afterwards.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
