/*
 * Reply holder whose success rests on code alone.
 */
package com.obteria.macyandlarry.entity;

/**
 * 班级圈接口的应答 {"code":0,"message":"..."}：code 为 0 表示成功。
 */
public class BJQCodeMsg {
    /**
     * Starts at -1, so a reply without a code counts as failed.
     */
    public int code = -1;
    public String message;

    public boolean isSuccess() {
        return code == 0;
    }
}
