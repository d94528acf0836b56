/*
 * Creates the BleManager singleton and, if an adapter exists but is off, asks it to turn on.
 * enable() returns before Bluetooth is actually on, so a scan started right after may still find
 * it off and fail.
 */
package com.valrivel.device.vbluetooth.core;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.valrivel.device.vbluetooth.BleManager;
import com.valrivel.utils.LogUtils2;

/**
 * 蓝牙层的启动：建好 BleManager，蓝牙没开就打开(打开要一点时间，之后的扫描、连接才有效)。
 */
public class BleBootstrap {

    public static void init(Context context) {
        BleManager.getInstance(context);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            LogUtils2.e("BleBootstrap", "设备不支持蓝牙");
        } else if (!adapter.isEnabled()) {
            adapter.enable();
        }
    }
}
