/*
 * Holds the reply to a setting call; callers read code or msg, or ask isSuccess.
 */
package com.obteria.macyandlarry.entity;

/**
 * 天波平台设置类接口的应答：{"code":0,"msg":".."}，code 为 0 表示成功。
 */
public class TelpoCardContactResult {
    /**
     * Defaults to -1, so when code is never filled in, isSuccess returns false.
     */
    private int code = -1;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
