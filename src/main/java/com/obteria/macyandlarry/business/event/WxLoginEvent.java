/*
 * Event carrying the account name and one-time token used to log in after binding.
 */
package com.obteria.macyandlarry.business.event;

/**
 * 微信登录页面完成绑定后发出：用帐号和一次性 token 登录。
 */
public class WxLoginEvent {

    public String userName;
    public String token;

    public WxLoginEvent(String userName, String token) {
        this.userName = userName;
        this.token = token;
    }
}
