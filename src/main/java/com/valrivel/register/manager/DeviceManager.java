/*
 * Singleton that wraps Build.SERIAL in a DeviceInfo. getDeviceInfo builds a new holder on each
 * call.
 */
package com.valrivel.register.manager;

import android.content.Context;
import android.os.Build;

/**
 * 本机信息（注册页显示设备序列号）。
 */
public class DeviceManager {
    private static final DeviceManager instance = new DeviceManager();

    public static DeviceManager getInstance() {
        return instance;
    }

    public DeviceInfo getDeviceInfo(Context context) {
        return new DeviceInfo(Build.SERIAL);
    }

    /**
     * Immutable holder; its constructor is package-private, so only this package can create one.
     */
    public static class DeviceInfo {
        private final String sn;

        DeviceInfo(String sn) {
            this.sn = sn;
        }

        public String getSn() {
            return sn;
        }
    }
}
