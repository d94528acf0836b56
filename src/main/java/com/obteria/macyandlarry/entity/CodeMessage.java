/*
 * Reply holder whose success rests on code being exactly the string "1".
 */
package com.obteria.macyandlarry.entity;

/**
 * 只有结果码和提示的应答：{"code":"1","message":".."}，code 为 "1" 表示成功。
 */
public class CodeMessage {
    private String code;
    private String message;

    /**
     * Compared as text, so a null code or a code such as "01" is not a success.
     */
    public boolean isSuccess() {
        return "1".equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
