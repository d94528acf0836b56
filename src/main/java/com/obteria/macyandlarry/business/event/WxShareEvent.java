package com.obteria.macyandlarry.business.event;

/**
 * 微信的回调结果（授权登录/分享），通过 EventBus 发出。
 * errCode 为 0 表示成功，授权登录成功时 code 为换取 access_token 用的授权码。
 */
public class WxShareEvent {

    public int errCode;
    public String code;
    public String errMsg;
    /** 分享的渠道(微信的场景："0" 好友，"1" 朋友圈)，交给网页的 onWxSharedReq；授权登录时为 null。param 与它相同 */
    public String channel;
    public String param;

    public WxShareEvent(int errCode, String code, String errMsg) {
        this.errCode = errCode;
        this.code = code;
        this.errMsg = errMsg;
    }
}
