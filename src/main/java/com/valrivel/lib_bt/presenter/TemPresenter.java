/*
 * Creating this object registers it as the BleManager instance's callback, so construction alone
 * starts the flow of events here. Connection changes go straight through to the TemCallback. Each
 * reading is turned into a TemData and handed on without being stored; saving it is up to the
 * callback. The scan, device-found, raw temperature and parsed-data events have empty bodies.
 */
package com.valrivel.lib_bt.presenter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.valrivel.device.vbluetooth.BleCallback;
import com.valrivel.device.vbluetooth.BleManager;
import com.valrivel.device.vbluetooth.core.ThermometerParser;
import com.valrivel.lib_bt.TemCallback;
import com.valrivel.lib_bt.db.bean.TemData;
import com.valrivel.utils.SpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 体温枪页面的 BLE 回调：连接、断开原样转给 TemCallback，每条测量做成待上传(-1)的 TemData，
 * 测量人是 SpUtils 里的 userid。
 */
public class TemPresenter implements BleCallback {

    private final TemCallback callback;

    public TemPresenter(Context context, TemCallback callback) {
        this.callback = callback;
        // Registration happens in the constructor, so the presenter receives events as soon as it
        // exists.
        BleManager.getInstance(context).setCallback(this);
    }

    @Override
    public void onConnected(BluetoothDevice device) {
        callback.onDeviceConnected(device);
    }

    @Override
    public void onDisconnected() {
        callback.onDisconnected();
    }

    @Override
    public void onScanFinished() {
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
    }

    @Override
    public void onDataReceived(String name, float temperature, String time) {
        TemData temData = new TemData();
        temData.setName(name);
        // Stored as text, so 36.5f becomes "36.5".
        temData.setTem(String.valueOf(temperature));
        temData.setTime(time);
        // timeLong holds the same moment in epoch milliseconds, or the current time when the text
        // cannot be parsed.
        temData.setTimeLong(toMillis(time));
        temData.setUploadState(-1);
        temData.setUserId(SpUtils.getInstance().getString("userid"));
        callback.onTemDataReceived(temData);
    }

    /** 测量时间的毫秒数，解析不了时用现在 */
    private static long toMillis(String time) {
        try {
            // A new SimpleDateFormat is built on every call, so no formatter instance is shared.
            // The pattern is ThermometerParser.TIME_FORMAT under Locale.CHINA, and only
            // ParseException falls back to the current time.
            return new SimpleDateFormat(ThermometerParser.TIME_FORMAT, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    @Override
    public void onTemperature(float temperature) {
    }

    @Override
    public void onDataParsed(String name, float temperature, String time) {
    }
}
