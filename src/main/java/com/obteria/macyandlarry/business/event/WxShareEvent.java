package com.obteria.macyandlarry.business.event;

/**
 * 微信的回调结果（授权登录/分享），通过 EventBus 发出。
 * errCode 为 0 表示成功，授权登录成功时 code 为换取 access_token 用的授权码。
 */
public class WxShareEvent {

    public int errCode;
    public String code;
    public String errMsg;

    public WxShareEvent(int errCode, String code, String errMsg) {
        this.errCode = errCode;
        this.code = code;
        this.errMsg = errMsg;
    }
}
