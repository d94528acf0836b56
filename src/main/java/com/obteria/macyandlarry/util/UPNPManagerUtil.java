package com.obteria.macyandlarry.util;

/**
 * 教学机(电脑端，经局域网 UPnP 配对)的连接状态。
 * Stand-in: the teaching machine is a device on the local network that this build cannot reach; there is no UPnP
 * service here, so nothing is ever connected until a pairing sets it, and stop/logout only reset the state.
 */
public class UPNPManagerUtil {

    private static final UPNPManagerUtil instance = new UPNPManagerUtil();

    /** UPnP 服务在运行 */
    public boolean isRunning;
    private boolean connected;
    /** 已连接的教学机的 UUID；没有时为 null */
    private String connectedUUID;

    public static UPNPManagerUtil getIntance() {
        return instance;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized void setConnected(boolean connected) {
        this.connected = connected;
    }

    public synchronized String getConnectedUUID() {
        return connectedUUID;
    }

    /** 停止 UPnP 服务，与教学机断开 */
    public synchronized void stop() {
        isRunning = false;
        connected = false;
    }

    /** 从教学机注销：忘掉已连接的教学机 */
    public synchronized void logout() {
        connectedUUID = null;
        connected = false;
    }
}
