/*
 * One shared, stateless instance that reads the connectivity service on every call.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络的类型
 */
public class NetState {

    private static final NetState instance = new NetState();

    public static NetState getInstance() {
        return instance;
    }

    /**
     * 当前是否连着WIFI
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network, when it is still connecting, or when it is not
        // Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
