/*
 * Thin facade over the BleManager singleton. Each method looks up BleManager with the stored
 * application context and forwards one call, so scan results and measurements reach only the
 * BleCallback set on BleManager.
 */
package com.valrivel.device.vbluetooth.controller;

import android.app.Application;
import android.content.Context;

import com.valrivel.device.vbluetooth.BleManager;
import com.valrivel.device.vbluetooth.bean.BleConfig;

/**
 * BluetoothService 收到的命令的执行者：连接、断开、扫描都交给 BleManager，扫到的设备、连接和体温数据
 * 由 BleManager 的 BleCallback 收。
 */
public class BleController {

    private static BleController instance;

    private final Context context;

    private BleController(Context context) {
        this.context = context;
    }

    public static synchronized BleController getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new BleController(app);
        }
        return instance;
    }

    /** 按配置启动：配置要求自动扫描时开始扫描 */
    public void init(Application application, BleConfig config) {
        // Uses the passed Application to obtain BleManager, whereas the other methods use the
        // stored context.
        if (config.isAutoScan()) {
            BleManager.getInstance(application).startScan(null);
        }
    }

    public void connect(String address) {
        BleManager.getInstance(context).connect(address);
    }

    public void disconnect(String address) {
        BleManager.getInstance(context).disconnect(address);
    }

    public void scan() {
        // No scan listener is given, so found devices arrive only through
        // BleCallback.onDeviceFound.
        BleManager.getInstance(context).startScan(null);
    }

    /** 停止扫描并断开连接 */
    public void release() {
        // Calls close rather than release, so the BleCallback stays registered for a later connect
        // or scan.
        BleManager.getInstance(context).close();
    }
}
