/*
 * Event with the outcome of an SSO login. Both public fields are set once through the constructor
 * and read directly.
 */
package com.obteria.macyandlarry.business.event;

import com.obteria.macyandlarry.entity.SSOAuthInfo;

/**
 * SSO 登录(AboutHelper.requestLogin)完成：是否成功，成功时带 SSO 信息。
 */
public class SSOAuthEvent {

    public boolean success;
    public SSOAuthInfo authInfo;

    public SSOAuthEvent(boolean success, SSOAuthInfo authInfo) {
        this.success = success;
        this.authInfo = authInfo;
    }
}
