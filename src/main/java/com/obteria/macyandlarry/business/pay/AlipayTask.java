package com.obteria.macyandlarry.business.pay;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付，结果以 what=512、obj=结果Map 的消息交给handler。
 * Stand-in: the Alipay SDK is not part of this build, so every order is answered at once as not paid
 * (resultStatus 4000).
 */
public class AlipayTask {

    private static final int SDK_PAY_FLAG = 512;

    private final Handler handler;

    public AlipayTask(Context context, Handler handler) {
        this.handler = handler;
    }

    public void pay(String orderInfo) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "4000");
        result.put("memo", "支付服务不可用");
        result.put("result", "");
        handler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
    }
}
