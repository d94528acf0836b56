/*
 * Reports whether the device's portable Wi-Fi hotspot is on, by calling a hidden WifiManager
 * method through reflection.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * 本机的 Wi-Fi 热点(便携热点，教学机通过它连上手机)。
 */
public class WifiHostBiz {

    private final WifiManager wifiManager;

    public WifiHostBiz(Context context) {
        // The application context keeps the manager from holding on to an activity.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** 热点已开启；系统不提供(隐藏接口)或读不到时为 false */
    public boolean isWifiApEnabled() {
        try {
            // The method is not public API, so it is looked up by name at run time. Any failure
            // there, such as a missing method, a denied call or a non-Boolean result, falls into
            // the catch below.
            return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }
}
