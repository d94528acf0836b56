/*
 * Holds an access-token reply; data wraps the token string and its lifetime.
 */
package com.obteria.macyandlarry.entity;

/**
 * 天波平台的访问令牌：{"code":0,"data":{"accessToken":"..","expirationTime":7200}}，有效期以秒计。
 */
public class TelpoTokenBean {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    public static class DataDTO {
        private String accessToken;
        /**
         * Counted in seconds: the 7200 in the sample reply is two hours.
         */
        private long expirationTime;

        public String getAccessToken() {
            return accessToken;
        }

        public long getExpirationTime() {
            return expirationTime;
        }
    }
}
