/*
 * Receives BleManager's scan, connection and measurement events. Each measurement fires all three
 * data methods, so an implementer that handles more than one of them sees each reading several
 * times.
 */
package com.valrivel.device.vbluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * BleManager 的回调，都在主线程。一条体温数据依次给 onDataParsed、onTemperature、onDataReceived，按需取用。
 */
public interface BleCallback {

    void onConnected(BluetoothDevice device);

    void onDisconnected();

    void onScanFinished();

    void onDeviceFound(BluetoothDevice device);

    /** 一条测量：卡 ID(设备名，没有名字时是 MAC)、体温(摄氏度)、测量时间 yyyy-MM-dd HH:mm:ss */
    void onDataReceived(String name, float temperature, String time);

    void onTemperature(float temperature);

    void onDataParsed(String name, float temperature, String time);
}
