package com.obteria.macyandlarry.receiver;

import android.content.BroadcastReceiver;

/**
 * 网络状态的变化(注册 ConnectivityManager.CONNECTIVITY_ACTION)，由页面处理。
 */
public abstract class NetStateReceiver extends BroadcastReceiver {
}
