/*
 * Keeps a long-lived WebSocket connection open in an Android service and turns incoming call
 * messages into the screen for answering a call. Each start command copies caller and room details
 * from the intent into static WsListener fields and preferences, then reconnects and fetches
 * signing parameters over HTTP into Constant. The listener reports back through MyCallback:
 * success posts MSG_HEART so a 30-second heartbeat timer starts, and failure stops the heartbeat
 * and posts MSG_RECONNECT to run a countdown that keeps calling connect(). Socket messages arrive
 * as Request events on the main thread, while a permission-guarded broadcast receiver lets other
 * components send text through the socket or log out. The heartbeat runs on a Timer thread and
 * reads ws into a local, so it works on one reference even if a reconnect replaces the field.
 */
package com.tencent.rtc.websocket.rtc.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.tencent.rtc.IMyAidlInterface;
import com.tencent.rtc.IMyAidlRegInterface;
import com.tencent.rtc.websocket.rtc.ToastUtil;
import com.tencent.rtc.websocket.rtc.activity.CalledRTCActivity;
import com.tencent.rtc.websocket.rtc.listener.MyCallback;
import com.tencent.rtc.websocket.rtc.listener.WsListener;
import com.tencent.rtc.websocket.rtc.model.RTCApi;
import com.tencent.rtc.websocket.rtc.model.Request;
import com.tencent.rtc.websocket.rtc.model.UserSign;
import com.tencent.rtc.websocket.rtc.util.Constant;
import com.tencent.rtc.websocket.rtc.util.RomUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建WebSocketService服务，长连接
 */

public class WebSocketService extends Service implements MyCallback {
    /**
     * Replaced on every connect() and set to null by reset(); volatile because the heartbeat Timer
     * thread reads it while other code may swap it.
     */
    private volatile WebSocket ws;
    /**
     * JSON text of a call taken from the starting intent; read only when a "response" message
     * carries reason "bypush".
     */
    private String intent_uri;
    private WsListener wsListener;
    private PowerManager.WakeLock mWakeLock;
    private Timer timer;
    private TimerTask timerTask;
    private CountDownTimer reconnectTimer;
    /**
     * group_id is set whenever an answer screen is opened and is later sent in the logout hangup;
     * school_id is passed to the signing request.
     */
    private String group_id,school_id;
    private IMyAidlInterface myAidlInterface;
    private WebsocketReceiver websocketReceiver;
    /**
     * Connect timeout in milliseconds passed to createSocket.
     */
    private static int CONNECT_TIMEOUT = 5000;
    /** 只有持有此权限(本应用，签名级)的一方能向本服务发送websocket消息 */
    public static final String REQUEST_PERMISSION = "com.obteria.macyandlarry.permission.WEBSOCKET_REQUEST";
    /**
     * Built with no looper argument, so it runs on the looper of the thread that creates the
     * service; OnSuccess and OnFailed post here so timer start-up happens on that thread rather
     * than the listener's.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HEART:
                    //开启心跳定时器
                    startTimer();
                    break;
                case MSG_RECONNECT:
                    startConnectTimer();
                    break;
                default:
                    break;
            }
        }
    };
    private static final int MSG_HEART = 0;
    private static final int MSG_RECONNECT = 1;


    @Override
    public void onCreate() {
        super.onCreate();
        //保持wakelock
        getLock(this);
        //注册广播接收发送websocket消息
        registerReceiver();

        //注册eventbus接收websocket消息
        EventBus.getDefault().register(this);

    }

    /**
     * 注册广播接收发送websocket消息
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        websocketReceiver = new WebsocketReceiver();
        filter.addAction("send_webSocket_request");
        // With this permission argument a broadcast is delivered only if its sender holds
        // REQUEST_PERMISSION; the null scheduler runs onReceive on the main thread.
        registerReceiver(websocketReceiver, filter, REQUEST_PERMISSION, null);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent occurs when the system restarts this sticky service; the stored fields
        // then keep their values and only the reconnect and parameter fetch run.
        if (intent != null) {
            //当前登录者
            WsListener.calling = PreferencesUtils.getString(this, "login_name");
            //推送的registerId
            WsListener.registerId = intent.getStringExtra("registerId");
            WsListener.reason = intent.getStringExtra("reason");
            //发送给websocket的roomId
            WsListener.roomId = intent.getStringExtra("room_id");
            school_id = intent.getStringExtra("school_id");
            // Saved even when the extra is absent, which stores null.
            PreferencesUtils.putString(this, "school_id", school_id);

            intent_uri = intent.getStringExtra("intent_uri");
            //保存发起方callingNumber
            PreferencesUtils.putString(this, "calling_number", intent.getStringExtra("calling_number"));
        }
        //建立websocket连接
        connect();
        //获取RTC签名参数
        getRTCParams();
        // Asks the system to recreate the service after it is killed, redelivering a null intent.
        return START_STICKY;

    }

    /**
     * 建立websocket连接
     */
    private void connect() {
        try {
            //重新连接前先断开上次连接
            reset();

            // A fresh listener per attempt, with this service as its callback for OnSuccess and
            // OnFailed.
            wsListener = new WsListener(this, this);
            String websocketIp = RTCApi.getWebsocketIp(this);
            // With an empty address no socket is created and ws stays null, so heartbeats and
            // forwarded requests skip sending.
            if (!TextUtils.isEmpty(websocketIp)){
                // The frame queue is capped at five, a close frame is required when the peer
                // disconnects, and connectAsynchronously returns at once with results reported
                // through the listener.
                ws = new WebSocketFactory().createSocket(websocketIp, CONNECT_TIMEOUT)
                        .setFrameQueueSize(5)
                        .setMissingCloseFrameAllowed(false)
                        .addListener(wsListener)
                        .connectAsynchronously();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接前先断开上次连接
     */
    private void reset() {
        if (ws != null) {
            // Listeners are cleared before disconnecting so the old socket's shutdown raises no
            // events in a listener that is about to be dropped.
            ws.clearListeners();
            ws.disconnect();
            ws = null;
        }

        if (wsListener != null) {
            wsListener.onDestroy();
            wsListener = null;
        }
    }

    //获取sdkappid 、signature、secretkey
    private void getRTCParams(){

        // Expects a body whose "data" object maps onto UserSign; the three values overwrite static
        // fields in Constant. A missing "data" key makes getJSONObject throw, which is caught, so
        // Constant keeps its earlier values.
        RTCApi.getRTCSDKAndSign(this, school_id, WsListener.calling, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    if (jsonObject!=null){
                        UserSign userSign = JSON.parseObject(jsonObject.toString(),UserSign.class);
                        Constant.SIGN = userSign.getSig();
                        Constant.SDKAPPID = userSign.getSdkappid();
                        Constant.SECRETKEY = userSign.getSecretkey();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * 开启心跳包定时器，30秒
     */
    private void startTimer() {
        // The null check keeps repeated OnSuccess calls from starting a second timer;
        // cancelTimer() nulls the field because a cancelled Timer cannot be scheduled again.
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    sendHeartBean();

                }
            };
            // First beat after 30 seconds, then one every 30 seconds.
            timer.schedule(timerTask, 30000, 30000);
        }

    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 发送socket请求心跳包
     */
    private void sendHeartBean() {

        Request heartRequest = new Request();
        heartRequest.setMsg_type("heartbeat");
        // Epoch seconds narrowed to int.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        heartRequest.setTimestamp(timestamp);

        //发送心跳
        WebSocket socket = ws;
        if (socket != null) {
            socket.sendText(heartRequest.toString());
            Log.d("rtc_ws","websocket heartbeat");

        }

        //登录失败重新发起登录
        if (TextUtils.isEmpty(WsListener.registerId)) {
            WsListener.registerId = PreferencesUtils.getString(this, "push_reg_id");
            if (!TextUtils.isEmpty(WsListener.registerId) && socket != null) {

                Request request = new Request();
                request.setMsg_type("user_login");
                int login_timestamp = (int) (System.currentTimeMillis() / 1000);
                request.setTimestamp(login_timestamp);

                com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
                data.put("parent_account", WsListener.calling);
                data.put("registration_id", WsListener.registerId);
                data.put("app_pkg_name", getPackageName());
                data.put("rom", RomUtil.getName());
                data.put("room_id", WsListener.roomId);
                data.put("calling_number", PreferencesUtils.getString(this, "calling_number"));
                request.setData(data);
                socket.sendText(request.toString());
                Log.d("rtc_ws", "socket login again, regid:" + WsListener.registerId);
            }
        }
    }

    /**
     * 通过eventbus获取到websocket消息，
     *
     * @param request
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Request request) {

        try {
            // A null msg_type makes the string switch throw a NullPointerException, which the
            // outer catch absorbs.
            switch (request.getMsg_type()) {
                /**收到呼叫请求，跳转到CalledRTCActivity界面*/
                case "new_calling":
                    startVideoAcceptActivity(request);
                    break;
                /**收到响应，返回错误时提示信息*/
                case "response":
                    try {
                        String reason = request.getData().getString("reason");
                        int code = request.getData().getIntValue("code");

                        //不管是否返回错误信息，都开启视频界面
                        if ("bypush".equals(reason)) {
                            startVideoAcceptActivity(intent_uri);
                        } else if (code!=0) { //提示错误请求
                            String message = request.getData().getString("message");
                            if (!TextUtils.isEmpty(message)) {
                                ToastUtil.showShort(getApplicationContext(), message);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                /**呼叫作出拒绝响应时提示信息*/
                case "called_action":
                    // A message with no data throws here and is absorbed by the outer catch.
                    String action = request.getData().getString("action");
                    if ("reject".equals(action)) {
                        String message = request.getData().getString("message");
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showShort(getApplicationContext(), message);

                        }
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    //根据推送传入的数据打开视频接收页面
    private void startVideoAcceptActivity(String message) {
        // With org.json a missing key throws, so the launch is abandoned; for example, if
        // "group_id" is absent, calling_number has already been saved but no screen opens.
        if (!TextUtils.isEmpty(message)){
            Intent intent = new Intent(this, CalledRTCActivity.class);
            try {
                JSONObject jsonObject = new JSONObject(message);
                PreferencesUtils.putString(this, "calling_number", jsonObject.getString("calling"));

                group_id = jsonObject.getString("group_id");
                intent.putExtra("group_id",group_id );
                intent.putExtra("called", jsonObject.getString("called"));
                intent.putExtra("room_id", jsonObject.getString("room_id"));
                intent.putExtra("name", jsonObject.getString("name"));
                intent.putExtra("current_direction", jsonObject.getString("current_direction"));
                intent.putExtra("calling_type", jsonObject.getInt("calling_type"));
                // Needed because the activity is started from a service context, not from an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //打开视频接收页面
    private void startVideoAcceptActivity(Request request) {

        // Unlike the string version, fastjson returns null for a missing key, so absent fields
        // become null extras and calling_type becomes 0 while the screen still opens; a null data
        // object throws a NullPointerException that only onEvent's catch handles.
        Intent intent = new Intent(this, CalledRTCActivity.class);
        try {
            PreferencesUtils.putString(this, "calling_number", request.getData().getString("calling"));

            group_id = request.getData().getString("group_id");
            intent.putExtra("group_id",request.getData().getString("group_id") );
            intent.putExtra("called", request.getData().getString("called"));
            intent.putExtra("room_id", request.getData().getString("room_id"));
            intent.putExtra("name", request.getData().getString("name"));
            intent.putExtra("current_direction", request.getData().getString("current_direction"));
            intent.putExtra("calling_type", request.getData().getIntValue("calling_type"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 锁屏之后保持wakelock
     *
     * @param mContext
     */
    @SuppressWarnings("deprecation")
    private synchronized void getLock(Context mContext) {
        // The lock is created and acquired only once per service instance, with a timeout so it
        // releases itself. From 23:00 to 06:59 it lasts 5 seconds, for example hour 6 gives 5000
        // ms; otherwise it lasts 300000 ms, five minutes.
        if (mWakeLock == null) {
            PowerManager mgr = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WebSocketService.class.getName());
            mWakeLock.setReferenceCounted(true);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            if (hour >= 23 || hour <= 6) {
                mWakeLock.acquire(5000);
            } else {
                mWakeLock.acquire(300000);
            }
        }
        Log.v("rtc_ws", "get lock");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops further Request events from reaching a service that is being
        // torn down.
        EventBus.getDefault().unregister(this);

        reset();
        cancelTimer();
        cancelConnectTimer();
        // Drops queued MSG_HEART or MSG_RECONNECT messages so neither timer restarts after
        // teardown.
        handler.removeCallbacksAndMessages(null);
        if (mWakeLock != null) {
            // A timed acquire may already have expired, and releasing a reference-counted lock
            // that is not held throws.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }
        if (websocketReceiver!=null){
            unregisterReceiver(websocketReceiver);
        }

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // Each bind returns a new binder, and every register() call replaces the stored interface.
        return new MyBinder();
    }

    class MyBinder extends IMyAidlRegInterface.Stub {
        @Override
        public void register(IMyAidlInterface aidl) throws RemoteException {
            WebSocketService.this.myAidlInterface = aidl;
        }

    }

    @Override
    public void OnSuccess() {
        //连接成功，重置重连定时器
        cancelConnectTimer();
        if (handler != null) {

            handler.sendEmptyMessage(MSG_HEART);
        }
    }

    @Override
    public void OnFailed() {
        //失败时取消心跳定时器
        cancelTimer();
        if (handler != null) {

            handler.sendEmptyMessage(MSG_RECONNECT);
        }
    }

    /**
     * 服务自动重新连接定时器（每30秒，共3分钟）
     */
    private void startConnectTimer() {
        new HandlerThread("reconnect") {
            @Override
            protected void onLooperPrepared() {
            }
        };
        // The null check means failures during a running countdown do not restart it. onTick fires
        // at start and then every 30 seconds until 180 seconds have passed, giving about six
        // connect attempts; onFinish clears the field so a later failure begins a new countdown.
        if (reconnectTimer == null) {
            reconnectTimer = new CountDownTimer(180000, 30000) {
                @Override
                public void onFinish() {
                    reconnectTimer = null;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    Log.d("rtc_ws","websocket reconnect");
                    connect();
                }
            };
            reconnectTimer.start();
        }
    }

    private void cancelConnectTimer() {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
    }

    /**
     * 接收activity传递的需要发送的socket消息
     */
    private class WebsocketReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("send_webSocket_request".equals(intent.getAction())) {
                //退出登录时，发送挂断指令
                if (intent.getStringExtra("pushMsg") != null && "logout".equals(intent.getStringExtra("pushMsg"))) {
                    int timestamp = (int) (System.currentTimeMillis() / 1000);
                    Request request = new Request();
                    request.setMsg_type("hangup");
                    request.setTimestamp(timestamp);

                    if (!TextUtils.isEmpty(group_id)) {
                        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
                        data.put("group_id", group_id);
                        request.setData(data);
                    }

                    if (!TextUtils.isEmpty(request.toString()) && ws != null) {
                        ws.sendText(request.toString());
                    }
                    //结束掉接收页面
                    CalledRTCActivity.finishActivity();
                    //kill当前service
                    WebSocketService.this.stopSelf();
                } else { //转发页面传来的请求，未连接时挂断
                    // Other requests pass through as raw text only while the socket is open;
                    // otherwise a local hangup Request is posted, which this service's own onEvent
                    // has no case for, so only other subscribers act on it.
                    if (ws != null && ws.isOpen()) {
                        String request = intent.getStringExtra("request");
                        if (!TextUtils.isEmpty(request) && ws != null) {
                            ws.sendText(request);
                        }
                    } else {
                        Toast.makeText(context, "接听失败", Toast.LENGTH_SHORT).show();
                        int timestamp = (int) (System.currentTimeMillis() / 1000);
                        Request mRequest = new Request();
                        mRequest.setMsg_type("hangup");
                        mRequest.setTimestamp(timestamp);
                        EventBus.getDefault().post(mRequest);
                    }
                }

            }
        }
    }
}
