/*
 * Process-wide list of connected devices, shared through static synchronized methods so that the
 * GATT binder thread and readers can use it together.
 */
package com.valrivel.device.vbluetooth.core;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 已连接的蓝牙设备，BleManager 在连上、断开时更新。
 */
public class BleDeviceRegistry {

    private static final List<BluetoothDevice> devices = new ArrayList<>();

    /** 当前连接的设备(副本) */
    public static synchronized List<BluetoothDevice> getConnectedDevices() {
        // Returns a copy, so callers can iterate over it while connections change.
        return new ArrayList<>(devices);
    }

    public static synchronized void add(BluetoothDevice device) {
        // contains uses BluetoothDevice.equals, which compares addresses, so reconnecting the same
        // device adds no duplicate.
        if (!devices.contains(device)) {
            devices.add(device);
        }
    }

    public static synchronized void remove(BluetoothDevice device) {
        devices.remove(device);
    }
}
