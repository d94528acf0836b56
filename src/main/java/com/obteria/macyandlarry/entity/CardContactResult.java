/*
 * Gson reads the card platform's number reply into this class. Callers check success first, then
 * cast data, a map from phone to name, to use it.
 */
package com.obteria.macyandlarry.entity;

/**
 * 学生卡平台号码接口的应答：{"success":true,"msg":"..","data":{"手机号":"姓名",..}}。
 */
public class CardContactResult {
    private boolean success;
    private String msg;
    private Object data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    /** 号码表(手机号 → 姓名)，Gson 读成的 Map；写入时为 null */
    public Object getData() {
        return data;
    }
}
