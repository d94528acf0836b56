/*
 * Carries one temperature reading: a card ID, the temperature and a result time, plus the
 * Bluetooth device it came from. The device is set only through setDevice, because the
 * three-argument constructor leaves it null.
 */
package com.valrivel.device.vbluetooth.bean;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class ParseData implements Serializable {
    private String time;//结果时间
    private String cardId;//卡ID
    private float temperature;//体温

    private BluetoothDevice device;//蓝牙设备

    /**
     * The empty constructor leaves both strings and the device null and the temperature at 0.0.
     */
    public ParseData() {
    }

    public ParseData(String cardId, float temperature, String time) {
        this.cardId = cardId;
        this.temperature = temperature;
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }



    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }
}
