package com.obteria.macyandlarry.entity;

/**
 * 教学机(电脑端，UPnP)发来的事件，经 EventBus 送到页面：type 3 为教学机断开(data 为其 UUID)，5 为连接的结果
 * (code 非 0 为失败)，8 为教学机停止服务。
 */
public class PCEventEntity {

    private int type;
    private int code;
    private Object data;

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
