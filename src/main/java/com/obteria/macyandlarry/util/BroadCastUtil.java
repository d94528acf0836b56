package com.obteria.macyandlarry.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 应用内广播。
 */
public class BroadCastUtil {

    /** 注册接收系统广播(通知栏按钮的PendingIntent也能收到)，用同一个context注销 */
    public static void registerBroadCast(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
    }

    /** 只在本应用内发送的广播(LocalBroadcastManager) */
    public static void sendBroadInApp(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
