/*
 * Shared RTC parameters; they stay null or 0 until something assigns them.
 */
package com.tencent.rtc.websocket.rtc.util;

/**
 * 服务器下发的RTC参数（WebSocketService获取后保存）
 */
public class Constant {
    public static String SIGN;
    public static int SDKAPPID;
    public static String SECRETKEY;
}
