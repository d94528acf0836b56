package com.obteria.macyandlarry.business.pay;

import android.content.Context;
import android.os.Handler;

/**
 * 微信支付：把支付请求交给微信，请求处理完后给handler发消息(what为微信的错误码)。
 * Stand-in: the WeChat SDK (and the WeChat client it talks to) is not part of this build, so every request is
 * answered at once with "not supported" and nothing is paid.
 */
public class WxPayTask {

    /* 微信 SDK 的错误码：不支持 */
    private static final int ERR_UNSUPPORT = -5;

    private final Handler handler;

    public WxPayTask(Context context, Handler handler) {
        this.handler = handler;
    }

    public void pay(String appid, String partnerid, String prepayid, String noncestr, String packageValue, String sign) {
        handler.sendEmptyMessage(ERR_UNSUPPORT);
    }
}
