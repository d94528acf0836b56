/*
 * Holds only a reply's error object, so a null getError() is how success shows; the nested Error
 * gives access to its message.
 */
package com.obteria.macyandlarry.entity;

/**
 * 只关心是否出错的应答：出错时有 {"error":{"code":"..","message":".."}}，成功时没有 error。
 */
public class ApiResponseEntify {
    private Error error;

    public Error getError() {
        return error;
    }

    public static class Error {
        private String code;
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
