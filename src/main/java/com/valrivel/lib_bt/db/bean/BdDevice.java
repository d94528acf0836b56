/*
 * ORMLite-mapped Bluetooth device record in table bd_device, keyed by MAC address, with a stored
 * name column and an in-memory connection flag.
 */
package com.valrivel.lib_bt.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 蓝牙设备
 */
@DatabaseTable(tableName = "bd_device")
public class BdDevice implements Serializable {
    @DatabaseField
    String bName;//蓝牙设备名称
    /**
     * As the id column, the MAC address decides which row is written, so saving two devices with
     * the same address targets one row.
     */
    @DatabaseField(id = true)
    String mac;//mac地址
    /**
     * Not annotated, so it is never stored; a device read back from the database starts as false.
     */
    boolean isConnect = false;

    public String getBName() {
        return bName;
    }

    public void setBName(String bName) {
        this.bName = bName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void setIsConnect(boolean isConnect) {
        this.isConnect = isConnect;
    }

}
