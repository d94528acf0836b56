/*
 * Receives push-token refreshes and incoming push messages from the push SDK's service. A
 * non-empty token is saved under "push_reg_id". If ProcessUtil reports a logged-in user,
 * WebSocketService is then started with that id and any pending call details held in preferences.
 * The same start happens when this service gets an intent whose "sign_in" extra is true.
 */
package com.obteria.macyandlarry.receiver;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.tencent.rtc.websocket.rtc.service.WebSocketService;

public class EMUIHmsMessageServiceImpl extends HmsMessageService {
    private static final String TAG = "lirong";

    @Override
    public void onNewToken(String refreshToken) {
        Log.i(TAG, "received refresh token:" + refreshToken);
        // Null or empty tokens are ignored, so the stored id keeps its last value.
        if(!TextUtils.isEmpty(refreshToken)) {
            handleNewToken(refreshToken);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // 判断消息是否为空
        if (message == null) {
            Log.e(TAG, "Received message entity is null!");
            return;
        }
        boolean isCarat = false;
        boolean isWork = isCarat;
        if (isWork ){
            startNewJob(message);
        } else {
            processMessageNow(message);
        }
    }

    /**
     * 处理长时间任务
     */
    private void startNewJob(RemoteMessage message) {
        Log.d(TAG, "Start new job processing.");
    }

    /**
     * 直接处理消息
     */
    private void processMessageNow(RemoteMessage message) {
        Log.d(TAG, "Processing now.");
    }


    private void handleNewToken(String refreshToken) {
        PreferencesUtils.putString(this, "push_reg_id", refreshToken);
        // The socket service is only started for a logged-in user, because startWebSocketService
        // reads the user's school id from the object returned here.
        if(ProcessUtil.getUser(this) != null){
            startWebSocketService();
        }
    }




    // 启动WEBSOCKET SERVICE
    private void startWebSocketService() {
        Intent intent = new Intent();
        // intent_uri, reason and room_id are read and then cleared, so pending push-call data
        // reaches the socket service once; a later start passes empty strings for them.
        String intent_uri = PreferencesUtils.getString(this,"intent_uri");
        PreferencesUtils.putString(this, "intent_uri", "");
        intent.putExtra("calling", PreferencesUtils.getString(this, "login_name"));
        // This is the id written by handleNewToken, or by the other push receiver under the same
        // key.
        intent.putExtra("registerId", getRegId());
        intent.putExtra("intent_uri", intent_uri);
        String reason = PreferencesUtils.getString(this, "reason");
        PreferencesUtils.putString(this, "reason", "");
        intent.putExtra("reason", reason);
        intent.putExtra("calling_number", PreferencesUtils.getString(this, "calling_number"));
        intent.putExtra("school_id", ProcessUtil.getUser(this).getSchool_id());
        intent.putExtra("room_id",PreferencesUtils.getString(this, "room_id"));
        PreferencesUtils.putString(this, "room_id", "");
        intent.setClass(this, WebSocketService.class);
        startService(intent);
    }

    private String getRegId() {
        return PreferencesUtils.getString(this, "push_reg_id");
    }


    @Override
    public int onStartCommand(Intent intent, int i, int i1) {
        if (intent.getBooleanExtra("sign_in", false)) {
            startWebSocketService();
        }
        return super.onStartCommand(intent, i, i1);
    }

}
