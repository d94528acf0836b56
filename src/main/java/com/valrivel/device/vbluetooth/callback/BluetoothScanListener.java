/*
 * Progress events for a single BleManager.startScan call, delivered alongside BleCallback.
 * onScanFinished comes only from the scan timeout.
 */
package com.valrivel.device.vbluetooth.callback;

import android.bluetooth.BluetoothDevice;

/**
 * 一次扫描的进度，都在主线程。同一设备可能报多次。
 */
public interface BluetoothScanListener {

    void onDeviceFound(BluetoothDevice bluetoothDevice);

    void onScanStarted();

    void onScanFinished();

    /** 蓝牙没开(或没有)，或系统拒绝了扫描 */
    void onScanFailed();
}
