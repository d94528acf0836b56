package com.tencent.rtc.websocket.rtc.listener;

/**
 * websocket连接结果回调
 */
public interface MyCallback {

    /** 连接成功（已发送登录消息） */
    void OnSuccess();

    /** 连接失败或断开 */
    void OnFailed();
}
