/*
 * Events a TemPresenter sends to the thermometer screen: device connected, each new measurement,
 * and disconnect.
 */
package com.valrivel.lib_bt;

import android.bluetooth.BluetoothDevice;

import com.valrivel.lib_bt.db.bean.TemData;

/**
 * TemPresenter 交给体温枪页面的事件，都在主线程。
 */
public interface TemCallback {

    void onDeviceConnected(BluetoothDevice bluetoothDevice);

    /** 一条新测量(还没存) */
    void onTemDataReceived(TemData temData);

    void onDisconnected();
}
