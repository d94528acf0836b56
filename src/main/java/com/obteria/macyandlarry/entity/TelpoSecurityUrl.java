/*
 * Holds the reply for the guard-page address; the URL sits one level down, in DataDTO.redirectUrl.
 */
package com.obteria.macyandlarry.entity;

/**
 * 天波平台安全守护页面地址的应答：{"code":0,"message":"..","data":{"redirectUrl":".."}}。
 */
public class TelpoSecurityUrl {
    /**
     * Stays -1 until filled, so a reply without a code does not read as 0.
     */
    private int code = -1;
    private String message;
    private DataDTO data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private String redirectUrl;

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }
}
