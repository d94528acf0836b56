/*
 * Holds the settings for the Bluetooth layer in one serializable object with defaults. Each setter
 * returns the same instance, so calls can be chained. Values are stored as given with no range
 * checks, so zero or negative timeouts and counts pass through to whatever reads them.
 */
package com.valrivel.device.vbluetooth.bean;

import java.io.Serializable;

public class BleConfig implements Serializable {

    /**
     * BLE设备工厂类型
     */
    int factoryType = 1;

    /**
     * 自动扫描
     */
    boolean autoScan = false;

    /**
     * 使用缓存
     */
    boolean useCache = false;

    /**
     * 是否打开Log
     */
    boolean log = false;

    /**
     * 连接设备超时时间
     */
    int connectTimeout = 15000;

    /**
     * 扫描设备超时时间
     */
    int scanTimeout = 20000;

    /**
     * 数据通信超时时间
     */
    int operateTimeout = 5000;

    /**
     * 重连次数
     */
    int reconnectCount = 1;

    /**
     * 重连间隔
     */
    int reconnectInterval = 5000;


    public boolean isLog() {
        return log;
    }

    /**
     * Returning this lets a config be built in one expression, for example new
     * BleConfig().setLog(true).setScanTimeout(10000).
     */
    public BleConfig setLog(boolean log) {
        this.log = log;
        return this;
    }

    public int getFactoryType() {
        return factoryType;
    }

    /**
     * factoryType starts at 1, and any new value is stored without being checked against a set of
     * known types.
     */
    public BleConfig setFactoryType(int factoryType) {
        this.factoryType = factoryType;
        return this;
    }

    public boolean isAutoScan() {
        return autoScan;
    }

    public BleConfig setAutoScan(boolean autoScan) {
        this.autoScan = autoScan;
        return this;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public BleConfig setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    /**
     * A fresh object returns 15000 here, 20000 from getScanTimeout and 5000 from
     * getOperateTimeout; the class itself fixes no unit for them.
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    public BleConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public int getScanTimeout() {
        return scanTimeout;
    }

    public BleConfig setScanTimeout(int scanTimeout) {
        this.scanTimeout = scanTimeout;
        return this;
    }

    public int getOperateTimeout() {
        return operateTimeout;
    }

    public BleConfig setOperateTimeout(int operateTimeout) {
        this.operateTimeout = operateTimeout;
        return this;
    }

    public int getReconnectCount() {
        return reconnectCount;
    }

    public BleConfig setReconnectCount(int reconnectCount) {
        this.reconnectCount = reconnectCount;
        return this;
    }

    public int getReconnectInterval() {
        return reconnectInterval;
    }

    public BleConfig setReconnectInterval(int reconnectInterval) {
        this.reconnectInterval = reconnectInterval;
        return this;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order; the defaults print as BleConfig{factoryType=1,
        // autoScan=false, useCache=false, log=false, connectTimeout=15000, scanTimeout=20000,
        // operateTimeout=5000, reconnectCount=1, reconnectInterval=5000}.
        return "BleConfig{" +
                "factoryType=" + factoryType +
                ", autoScan=" + autoScan +
                ", useCache=" + useCache +
                ", log=" + log +
                ", connectTimeout=" + connectTimeout +
                ", scanTimeout=" + scanTimeout +
                ", operateTimeout=" + operateTimeout +
                ", reconnectCount=" + reconnectCount +
                ", reconnectInterval=" + reconnectInterval +
                '}';
    }
}
