/*
 * Handles one signalling WebSocket. On connect it sends a user_login message built from the shared
 * static fields and from stored preferences, then reports success. Each incoming text frame is
 * parsed into a Request and posted on the default EventBus. A connect error and a disconnect both
 * report failure. The static fields must be filled before connecting, because onConnected reads
 * them as they are at that moment. onDestroy detaches the callback.
 */
package com.tencent.rtc.websocket.rtc.listener;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.tencent.rtc.websocket.rtc.model.Request;
import com.tencent.rtc.websocket.rtc.util.RomUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;

/**
 * websocket监听：连接成功后发送登录消息，收到的消息转成 Request 通过 EventBus 发出，连接失败或断开时回调。
 */
public class WsListener extends WebSocketAdapter {
    /** 当前登录者（login_name） */
    public static String calling;
    /** 推送的registerId */
    public static String registerId;
    /** "bypush"：由推送点击启动 */
    public static String reason;
    /** 推送带来的房间号 */
    public static String roomId;
    /** 被叫（来电中的本机用户），也是进入TRTC房间的userId */
    public static String called;

    /**
     * The application context, so that a listener living as long as the socket does not keep an
     * Activity alive.
     */
    private final Context context;
    /**
     * Not final, because onDestroy clears it.
     */
    private MyCallback callback;

    public WsListener(Context context, MyCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
        Request request = new Request();
        request.setMsg_type("user_login");
        // Seconds since the epoch. Millisecond values near 1.7 trillion become about 1.7 billion,
        // which still fits in an int.
        request.setTimestamp((int) (System.currentTimeMillis() / 1000));
        JSONObject data = new JSONObject();
        data.put("parent_account", calling);
        data.put("registration_id", registerId);
        data.put("app_pkg_name", context.getPackageName());
        data.put("rom", RomUtil.getName());
        data.put("room_id", roomId);
        // Read from shared preferences at connect time, not from a static field.
        data.put("calling_number", PreferencesUtils.getString(context, "calling_number"));
        data.put("reason", reason);
        request.setData(data);
        // Sending happens before OnSuccess, so the callback runs with the login already queued.
        websocket.sendText(request.toString());
        // A push tap is answered once: a reconnect logs in without it.
        reason = null;
        if (callback != null) {
            callback.OnSuccess();
        }
    }

    @Override
    public void onTextMessage(WebSocket websocket, String text) {
        try {
            // Any text fastjson cannot map throws a RuntimeException and is logged below rather
            // than breaking the socket listener.
            Request request = JSON.parseObject(text, Request.class);
            // Messages without msg_type are dropped. Subscribers receive the event on the socket
            // library's reading thread, not the main thread.
            if (request != null && request.getMsg_type() != null) {
                EventBus.getDefault().post(request);
            }
        } catch (RuntimeException e) {
            Log.e("rtc_ws", "bad message: " + text, e);
        }
    }

    @Override
    public void onConnectError(WebSocket websocket, WebSocketException exception) {
        // The connect error and the disconnect share failed(), so callers see one OnFailed for
        // either.
        failed();
    }

    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame,
                               boolean closedByServer) {
        failed();
    }

    private void failed() {
        if (callback != null) {
            callback.OnFailed();
        }
    }

    /** 不再回调（连接被替换或服务结束） */
    public void onDestroy() {
        // After this call, connect, error and disconnect events no longer reach the old callback.
        callback = null;
    }
}
