/*
 * Runs the callee side of a one-to-one audio or video call. The caller's details arrive in the
 * launching Intent, the phone rings, and a 60-second timer hangs up if nobody answers. Accepting
 * broadcasts an accept signal, joins the TRTC room, and starts local audio, plus camera preview
 * for video calls. When the far side's stream appears, an elapsed-time ticker starts, along with a
 * remaining-minutes countdown whose length comes from getVideoDuration. Signaling replies arrive
 * through EventBus in onEvent and end the screen, and onDestroy releases the SDK, every timer and
 * the floating-window binding.
 */
package com.tencent.rtc.websocket.rtc.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtc.R;
import com.tencent.rtc.websocket.rtc.ToastUtil;
import com.tencent.rtc.websocket.rtc.listener.WsListener;
import com.tencent.rtc.websocket.rtc.model.RTCApi;
import com.tencent.rtc.websocket.rtc.model.Request;
import com.tencent.rtc.websocket.rtc.model.VideoDuration;
import com.tencent.rtc.websocket.rtc.service.FloatVideoWindowService;
import com.tencent.rtc.websocket.rtc.util.Constant;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for every button wired in initView. The static weak reference lets
 * finishActivity close the screen from anywhere without keeping a destroyed screen in memory.
 */
public class CalledRTCActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "CalledRTCActivity";
    /**
     * Matched in onRequestPermissionsResult, so only the result of the request made by
     * checkPermission is handled there.
     */
    private static final int REQ_PERMISSION_CODE = 0x1000;

    private TXCloudVideoView mLocalPreviewView;
    /**
     * Index i in this list shows the user at index i of mRemoteUidList. Six views are added, and
     * the first is the main view, so the first remote user fills the large area.
     */
    private List<TXCloudVideoView> mRemoteViewList;
    private List<String> mRemoteUidList;
    private Button mMuteVideo;
    private Button mMuteAudio;
    private Button mSwitchCamera;
    private Button mLogInfo;
    private ImageView mBackButton;
    private LinearLayout mVideoMutedTipsView;
    /**
     * Passed to startLocalPreview in enterRoom and muteVideo, and flipped by switchCamera.
     */
    private boolean mIsFrontCamera = true;
    /**
     * Counted per permission result and reset to zero afterwards, so a second request starts from
     * a clean count.
     */
    private int mGrantedCount = 0;
    private int mUserCount = 0;
    private TRTCCloud mTRTCCloud;
    private TextView mTitleText;
    /**
     * Copied from the "called" extra, but enterRoom takes the TRTC user id from WsListener.called,
     * which handleIntent fills from the same extra.
     */
    private String mUserId;
    /**
     * If this is absent or empty, enterRoom stops the ringtone and returns without joining any
     * room.
     */
    private String mRoomId;
    private String group_id;  //群组id

    /**
     * Cycled through 0, 1, 2 by showDebugView and passed straight to the SDK.
     */
    private int mLogLevel = 0;

    private TextView tv_call_duration;


    //来电底部布局
    private LinearLayout ll_incoming_call;   //接听挂断布局
    private TextView tv_name;  //姓名
    private LinearLayout ll_mute_audio;
    private LinearLayout ll_mute_video;
    private LinearLayout ll_btn_accept;
    private LinearLayout ll_switch_camera;

    private Button btn_accept;

    /**
     * Non-null only while ringing; stopRingtone releases it and sets it to null, so the next
     * playRingtone builds a new player.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Request code for the overlay-permission settings screen, matched in onActivityResult.
     */
    private static final int MANAGE_OVERLAY_PERMISSION = 1000;  //来自悬浮窗的请求码

    /**
     * Non-null while this screen is bound to FloatVideoWindowService; onRestart and onDestroy
     * unbind it and clear it.
     */
    private ServiceConnection mVideoServiceConnection;

    private static WeakReference<CalledRTCActivity> instance;

    /**
     * Starts at -1 because the first tick runs at once (delay 0) and increments before formatting,
     * so the label first shows 00:00. It is also handed to the floating-window service.
     */
    private int seconds = -1;  //秒数
    /**
     * Gives a lost connection 120 seconds to recover before the call is hung up.
     */
    private CountDownTimer countDownTimer;  //倒计时

    private String studentName;

    /**
     * handleIntent defaults this to 2 when the extra is missing, so such calls run as voice calls.
     */
    private int calling_type; //呼叫类型  0：视频通话 其他：语音通话


    private TextView tv_call_type;  //呼叫类型文字提示


    /**
     * Created in startUnCallingCountDownTimer and cancelled on accept or destroy.
     */
    private CountDownTimer unCallingCountDownTimer;  //未接听--倒计时

    private TextView tv_duration;

    private CountDownTimer durationCountDownTimer;  //倒计时时长

    /**
     * Stays null until the network reply arrives. While it is null, a remote stream becoming
     * available starts no duration countdown.
     */
    private VideoDuration videoDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtc);
        // Hides the navigation and status bars; the immersive sticky flag keeps them hidden after
        // a swipe.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Lets the incoming call wake the device, show above the lock screen and keep the screen
        // on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        instance = new WeakReference<>(this);
        // Must be paired with the unregister in onDestroy; onEvent receives the signaling
        // messages.
        EventBus.getDefault().register(this);

        // Has to run before initView, which reads studentName and calling_type.
        handleIntent();  //处理intent数据




        // Asynchronous; runs even while permissions are still pending, so the allowed duration is
        // usually known by the time the call is answered.
        getVideoDuration();

        // With missing permissions, the view and the unanswered timer wait for
        // onRequestPermissionsResult.
        if (checkPermission()) {
            initView();

            // The unanswered timeout starts only once the view is built and ringing, so ring and
            // timeout start together.
            startUnCallingCountDownTimer();
        }

    }


    /**
     * Each string extra is read only when present, so fields keep their defaults otherwise. A
     * non-numeric current_direction makes Integer.valueOf throw NumberFormatException.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("called") != null) {
                mUserId = intent.getStringExtra("called");
            }
            if (intent.getStringExtra("room_id") != null) {
                mRoomId = intent.getStringExtra("room_id");
            }
            if (intent.getStringExtra("group_id") != null) {
                group_id = intent.getStringExtra("group_id");
            }

            if (intent.getStringExtra("called") != null) {   //被叫
                String called = intent.getStringExtra("called");

                // Static shared value; enterRoom uses it as the TRTC user id.
                WsListener.called = called;
            }

            if (intent.getStringExtra("name") != null) {
                studentName = intent.getStringExtra("name");
            }

            if (intent.getStringExtra("current_direction") != null) {
                // The field is declared further down with a default of 1.
                current_direction = Integer.valueOf(intent.getStringExtra("current_direction"));
            }

            calling_type = intent.getIntExtra("calling_type", 2);
        }
    }

    /**
     * Called once, from onCreate or after all permissions are granted. It binds views, switches
     * the layout between video and voice, fills the remote-view list and starts ringing.
     */
    private void initView() {

        mTitleText = (TextView) findViewById(R.id.trtc_tv_room_number);
        mBackButton = (ImageView) findViewById(R.id.trtc_ic_back);
        mLocalPreviewView = (TXCloudVideoView) findViewById(R.id.trtc_tc_cloud_view_main);
        mMuteVideo = (Button) findViewById(R.id.trtc_btn_mute_video);
        mMuteAudio = (Button) findViewById(R.id.trtc_btn_mute_audio);
        mSwitchCamera = (Button) findViewById(R.id.trtc_btn_switch_camera);
        mLogInfo = (Button) findViewById(R.id.trtc_btn_log_info);
        mVideoMutedTipsView = (LinearLayout) findViewById(R.id.ll_trtc_mute_video_default);

        ll_incoming_call = (LinearLayout) findViewById(R.id.ll_incoming_call);
        tv_name = (TextView) findViewById(R.id.tv_name);
        ll_mute_audio = (LinearLayout) findViewById(R.id.ll_mute_audio);
        ll_mute_video = (LinearLayout) findViewById(R.id.ll_mute_video);
        ll_switch_camera = (LinearLayout) findViewById(R.id.ll_switch_camera);
        ll_btn_accept = (LinearLayout) findViewById(R.id.ll_btn_accept);
        tv_call_duration = (TextView) findViewById(R.id.tv_call_duration);

        tv_duration = (TextView)findViewById(R.id.tv_duration);
        tv_call_type = (TextView) findViewById(R.id.tv_call_type);

        // With no name, only tv_name gets the fallback; the title keeps its layout text.
        if (!TextUtils.isEmpty(studentName)) {
            tv_name.setText(studentName);
            mTitleText.setText(studentName);
        } else {
            tv_name.setText("陌生人");
        }

        mBackButton.setOnClickListener(this);
        // Only video calls wire the mute-video button; voice calls hide that row entirely.
        if (calling_type == 0) {
            mMuteVideo.setOnClickListener(this);
            tv_call_type.setText("邀请您视频通话");
        } else {
            ll_mute_video.setVisibility(View.GONE);
            tv_call_type.setText("邀请您语音通话");
        }
        mMuteAudio.setOnClickListener(this);
        mSwitchCamera.setOnClickListener(this);
        mLogInfo.setOnClickListener(this);
        findViewById(R.id.trtc_btn_hangup).setOnClickListener(this);
        btn_accept = (Button) findViewById(R.id.trtc_btn_accept);
        btn_accept.setOnClickListener(this);

        // Created here, so the SDK listener's lists exist only after initView. The accept button
        // that leads to enterRoom is also wired here.
        mRemoteUidList = new ArrayList<>();
        mRemoteViewList = new ArrayList<>();
        mRemoteViewList.add(mLocalPreviewView);
        mRemoteViewList.add((TXCloudVideoView) findViewById(R.id.trtc_tc_cloud_view_2));
        mRemoteViewList.add((TXCloudVideoView) findViewById(R.id.trtc_tc_cloud_view_3));
        mRemoteViewList.add((TXCloudVideoView) findViewById(R.id.trtc_tc_cloud_view_4));
        mRemoteViewList.add((TXCloudVideoView) findViewById(R.id.trtc_tc_cloud_view_5));
        mRemoteViewList.add((TXCloudVideoView) findViewById(R.id.trtc_tc_cloud_view_6));

        playRingtone();
    }


    /**
     * Joins only after the user accepts. With calling_type 0 it also starts the camera, beauty
     * filter, encoder and QoS settings, then reveals the in-call controls.
     */
    private void enterRoom() {
        // Runs before the room-id check, so even a call with no room id stops ringing.
        stopRingtone();  //接听时候停止铃声
        if (TextUtils.isEmpty(mRoomId)) {
            return;
        }
        // Shared SDK singleton; exitRoom clears its listener and destroys it.
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        mTRTCCloud.setListener(new TRTCCloudImplListener(CalledRTCActivity.this));
        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
        trtcParams.sdkAppId = Constant.SDKAPPID;
        trtcParams.userId = WsListener.called;
        // The numeric id is left at 0, and the string id from the Intent carries the room.
        trtcParams.roomId = 0;
        trtcParams.strRoomId = mRoomId;
        trtcParams.userSig = Constant.SIGN;
        // The anchor role is needed so the local audio and video are published to the caller.
        trtcParams.role = TRTCCloudDef.TRTCRoleAnchor;
        mTRTCCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        // Audio starts for both call types; everything inside the following branch is video only.
        mTRTCCloud.startLocalAudio();
        if (calling_type == 0) {
            // The preview draws into trtc_tc_cloud_view_1, not into mLocalPreviewView, which is
            // slot 0 of the remote list.
            mTRTCCloud.startLocalPreview(mIsFrontCamera, (TXCloudVideoView) findViewById(R.id.trtc_tc_cloud_view_1));

            TXBeautyManager bManager = mTRTCCloud.getBeautyManager();
            //配置美颜风格
            bManager.setBeautyStyle(TXBeautyManager.BEAUTY_STYLE_NATURE);
            //配置美颜效果
            bManager.setBeautyLevel(5);
            bManager.setWhitenessLevel(1);

            // Fixed encoder settings: 15 fps and 550 kbps, with automatic resolution changes
            // turned off and portrait output.
            TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
            // 配置分辨率
            encParam.videoResolution = 108;

            // 配置帧率
            encParam.videoFps = 15;

            // 配置码率
            encParam.videoBitrate = 550;

            encParam.enableAdjustRes = false;

            encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
            TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
            // Asks the SDK to favour picture clarity over smoothness when bandwidth drops.
            qosParam.preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_CLEAR;
            mTRTCCloud.setNetworkQosParam(qosParam);
            mTRTCCloud.setVideoEncoderParam(encParam);
            // The in-call controls are shown only after joining, so they are hidden while the
            // phone is ringing.
            ll_mute_video.setVisibility(View.VISIBLE);
            ll_switch_camera.setVisibility(View.VISIBLE);
        }
        ll_mute_audio.setVisibility(View.VISIBLE);
    }


    /**
     * Uses the device's default ringtone and loops it until stopRingtone. MediaPlayer.create
     * returns null on failure, and in that case nothing plays.
     */
    private void playRingtone() {
        Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, ringtoneUri);
        } else {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();   //播放铃声
        }
    }

    /**
     * Idempotent; called on accept, on a remote accept signal and in onDestroy.
     */
    private void stopRingtone() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Wraps the action and group id in a called_action Request and broadcasts its string form with
     * the send_webSocket_request action. The shown code only ever passes "accept".
     */
    private void acceptOrReject(String action) {
        try {
            // Unix time in seconds, narrowed to int.
            int timestamp = (int) (System.currentTimeMillis() / 1000);
            Request request = new Request();
            request.setMsg_type("called_action");
            request.setTimestamp(timestamp);
            JSONObject data = new JSONObject();
            data.put("action", action);
            data.put("group_id", group_id);  //组ID

            request.setData(data);
            Intent intent = new Intent();
            intent.setAction("send_webSocket_request");
            intent.putExtra("request", request.toString());
            sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a hangup Request the same way as acceptOrReject. The group id is attached only when it
     * is non-empty; otherwise the request carries no data.
     */
    private void hangup() {
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        Request request = new Request();
        request.setMsg_type("hangup");
        request.setTimestamp(timestamp);

        if (!TextUtils.isEmpty(group_id)) {
            JSONObject data = new JSONObject();
            data.put("group_id", group_id);  //组ID
            request.setData(data);
        }

        Intent intent = new Intent();
        intent.setAction("send_webSocket_request");
        intent.putExtra("request", request.toString());
        sendBroadcast(intent);
    }


    /**
     * Coming back to this screen from the floating window drops the binding made in
     * startFloatVideoWindowService.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mVideoServiceConnection != null) {
            unbindService(mVideoServiceConnection);
            mVideoServiceConnection = null;
        }
    }

    /**
     * Single cleanup point for every exit path. Each helper checks for null, so it works whether
     * or not the call was ever accepted.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRingtone();
        exitRoom();
        if (timer != null) {
            // The Timer is cancelled but not set to null, so startTimer cannot schedule again in
            // this instance.
            timer.cancel();
        }

        stopCountdownTimer();

        cancelCutDown();

        cancelUnCallingCountDownTimer();

        if (mVideoServiceConnection != null) {
            unbindService(mVideoServiceConnection);
            mVideoServiceConnection = null;
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Stops local capture, leaves the room, detaches the listener and destroys the singleton.
     * Setting mTRTCCloud to null makes a second call, as after onError and then onDestroy, do
     * nothing.
     */
    private void exitRoom() {
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.exitRoom();
            if (mTRTCCloud != null) {
                mTRTCCloud.setListener(null);
            }
            mTRTCCloud = null;
            TRTCCloud.destroySharedInstance();
        }
    }

    /**
     * Collects the missing permissions; if any are missing, requests them and returns false so the
     * caller waits for the result. Below Android 6 permissions are granted at install time, so it
     * returns true.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[0]),
                        REQ_PERMISSION_CODE);
                return false;
            }
        }
        return true;
    }

    /**
     * All requested permissions must be granted. For example, two requested and one granted gives
     * 1 ≠ 2, so the dialog appears. An interrupted request delivers empty arrays, 0 equals 0, and
     * the view is built anyway.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_PERMISSION_CODE) {
            for (int ret : grantResults) {
                if (ret == PackageManager.PERMISSION_GRANTED) mGrantedCount++;
            }
            if (mGrantedCount == permissions.length) {
                initView();
                startUnCallingCountDownTimer();
            } else {
                showPermissionTipsDialog();
            }
            mGrantedCount = 0;
        }
    }

    /**
     * Not cancelable, so the user must choose. Retrying calls checkPermission, which requests
     * again and leads back to onRequestPermissionsResult. Declining hangs up the call.
     */
    private void showPermissionTipsDialog() {
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("温馨提示")
                .setMessage("视频通话需要授权相机、麦克风权限，是否授权？")
                .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkPermission();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(CalledRTCActivity.this, getString(R.string.rtc_permisson_error_tip), Toast.LENGTH_SHORT).show();
                        hangup();
                        finish();
                    }
                }).setCancelable(false).create().show();
    }


    //从悬浮窗权限设置页返回的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Whether or not the overlay permission was granted, the existing call screen is brought
        // back to the front; the floating window is not started here.
        if (requestCode == MANAGE_OVERLAY_PERMISSION) {
            Intent intent = new Intent(this.getApplicationContext(), CalledRTCActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);  //打开之前已经打开的CalledActivity
            startActivity(intent);
        }
    }

    //返回键回调
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the default back handling does not finish the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果安卓版本不低于6.0，检查Settings.canDrawOverlays
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                // Without overlay permission the floating window cannot be drawn, so the user is
                // sent to the settings screen first.
                Toast.makeText(this, "需要开启显示悬浮窗权限", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, MANAGE_OVERLAY_PERMISSION);
            } else {
                // With the permission, the call keeps running in a floating window while this task
                // moves to the background.
                startFloatVideoWindowService();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches on the view id; the back icon behaves like the back key.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.trtc_ic_back) {   //返回按钮
            //如果安卓版，检查Settings.canDrawOverlays
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "需要开启显示悬浮窗权限", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, MANAGE_OVERLAY_PERMISSION);
            } else {
                startFloatVideoWindowService();
            }
        } else if (id == R.id.trtc_btn_mute_video) {   //关闭视频
            muteVideo();
        } else if (id == R.id.trtc_btn_mute_audio) {  //关闭音频
            muteAudio();
        } else if (id == R.id.trtc_btn_switch_camera) {  //切换摄像头
            switchCamera();
        } else if (id == R.id.trtc_btn_log_info) {  //输出日志
            showDebugView();
        } else if (id == R.id.trtc_btn_hangup) {
            // Only signals and finishes; onDestroy leaves the room and stops the timers.
            hangup();
            finish();
        } else if (id == R.id.trtc_btn_accept) {  //接听
            cancelUnCallingCountDownTimer();  //接听时，取消未接听
            acceptOrReject("accept");
            ll_btn_accept.setVisibility(View.GONE);
            // Video calls hide the whole incoming-call panel; voice calls keep it and hide only
            // the invitation text.
            if (calling_type == 0) {
                ll_incoming_call.setVisibility(View.GONE);
            } else {
                tv_call_type.setVisibility(View.GONE);
            }
            enterRoom();
        }
    }


    /**
     * Created once by startTimer, which returns early while it is non-null; a TimerTask can be
     * scheduled only once.
     */
    private Timer timer;
    private int current_direction = 1;

    /**
     * Runs on the Timer thread once per second and posts the label update to the UI thread.
     * Minutes are not wrapped: seconds 75 gives 01:15, and 3600 gives 60:00.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            seconds++;
            final int minute = seconds / 60;
            final int second = seconds % 60;
            final String time = String.format(Locale.CHINA, "%02d:%02d", minute, second);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_call_duration.setText(time);
                }
            });
        }
    };

    //被呼叫设备未接收计时
    private void startUnCallingCountDownTimer() {

        if (unCallingCountDownTimer != null) {
            unCallingCountDownTimer.cancel();
        } else {
            unCallingCountDownTimer = new CountDownTimer(1000 * 60, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CalledRTCActivity.this, "长时间未接听", Toast.LENGTH_SHORT).show();  //长时间未接听自动挂断
                            hangup();
                            finish();
                        }
                    });

                }
            };
        }
        unCallingCountDownTimer.start();
    }

    /**
     * Set to null so a later start builds a fresh timer.
     */
    private void cancelUnCallingCountDownTimer() {
        if (unCallingCountDownTimer != null) {
            unCallingCountDownTimer.cancel();
            unCallingCountDownTimer = null;
        }
    }


    /**
     * Called from both the audio and the video availability callbacks; the null guard keeps it to
     * a single schedule.
     */
    private void startTimer() {

        if (timer != null) {
            return;
        }
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    //断网计时
    private void startCountdownTimer() {

        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(1000 * 120, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    hangup();
                    finish();
                }
            };
        }
        countDownTimer.start();
    }


    private void stopCountdownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    //时长倒计时
    public void startDurationCutDown(int time){

        // This is reached from both the audio and the video callbacks, so it runs more than once.
        // A timer already running keeps counting.
        if (durationCountDownTimer != null) {
            return;

        } else {

            durationCountDownTimer = new CountDownTimer(time * 60 * 1000, 60 * 1000) {


                @Override
                public void onTick(long millisUntilFinished) {

                    // The cast binds before the division, and the result rounds down. At the first
                    // tick, a value just under 600000 gives 9, so a 10-minute limit shows 9.
                    final int min= (int)millisUntilFinished / 60000;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_duration.setText("剩余"+min+"分钟");
                        }
                    });

                }

                @Override
                public void onFinish() {
                    hangup();  //挂断
                    finish();
                }
            };

        }
        durationCountDownTimer.start();
    }

    private void cancelCutDown() {
        if (durationCountDownTimer != null) {
            durationCountDownTimer.cancel();
            durationCountDownTimer = null;
        }


    }


    //启动悬浮窗
    private void startFloatVideoWindowService() {
        super.moveTaskToBack(true);

        mVideoServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                FloatVideoWindowService.MyBinder videoWindowBinder = (FloatVideoWindowService.MyBinder) service;
                // The returned service is not used; binding with BIND_AUTO_CREATE is what brings
                // the service up.
                videoWindowBinder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent intent = new Intent(this, FloatVideoWindowService.class);
        intent.putExtra("seconds", seconds);
        bindService(intent, mVideoServiceConnection, Context.BIND_AUTO_CREATE);

    }


    /**
     * The button's selected state is the toggle. Unselected means the camera is on, so a press
     * stops the preview and marks it selected. Requires mTRTCCloud, which exists only after
     * enterRoom.
     */
    private void muteVideo() {
        boolean muteVideo = mMuteVideo.isSelected();
        if (!muteVideo) {
            mTRTCCloud.stopLocalPreview();
            mMuteVideo.setBackground(getResources().getDrawable(R.mipmap.rtc_camera_off));
        } else {
            mTRTCCloud.startLocalPreview(mIsFrontCamera, (TXCloudVideoView) findViewById(R.id.trtc_tc_cloud_view_1));
            mMuteVideo.setBackground(getResources().getDrawable(R.mipmap.rtc_camera_on));
        }
        mMuteVideo.setSelected(!muteVideo);
    }

    /**
     * Same toggle scheme as muteVideo, applied to the microphone.
     */
    private void muteAudio() {
        boolean muteAudio = mMuteAudio.isSelected();
        if (!muteAudio) {
            mTRTCCloud.stopLocalAudio();
            mMuteAudio.setBackground(getResources().getDrawable(R.mipmap.rtc_mic_off));
        } else {
            mTRTCCloud.startLocalAudio();
            mMuteAudio.setBackground(getResources().getDrawable(R.mipmap.rtc_mic_on));
        }
        mMuteAudio.setSelected(!muteAudio);
    }

    /**
     * Selected means the back camera. Starting unselected with the front camera, the first press
     * leaves it selected and mIsFrontCamera false.
     */
    private void switchCamera() {
        mTRTCCloud.switchCamera();
        boolean frontCamera = mSwitchCamera.isSelected();
        mIsFrontCamera = !frontCamera;
        mSwitchCamera.setSelected(!frontCamera);

    }

    /**
     * Each press moves to the next of the three levels and wraps back to 0.
     */
    private void showDebugView() {
        mLogLevel = (mLogLevel + 1) % 3;
        mTRTCCloud.showDebugView(mLogLevel);
    }

    /**
     * Inner class, so most callbacks use the activity's fields directly; the weak reference serves
     * the toasts and onError's teardown.
     */
    private class TRTCCloudImplListener extends TRTCCloudListener {
        private WeakReference<CalledRTCActivity> mContext;

        public TRTCCloudImplListener(CalledRTCActivity activity) {
            super();
            mContext = new WeakReference<>(activity);
        }

        /**
         * Adding ignores a user already listed, and removing ignores an unknown one. A removal
         * shifts later users down one view, because refreshRemoteVideoViews reassigns views by
         * position.
         */
        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            int index = mRemoteUidList.indexOf(userId);
            if (available) {
                if (index != -1) {
                    return;
                }
                mRemoteUidList.add(userId);
                refreshRemoteVideoViews();
                startTimer();
                if (videoDuration != null) {
                    startDurationCutDown(videoDuration.getResidue_duration());
                }
            } else {
                if (index == -1) {
                    return;
                }
                mTRTCCloud.stopRemoteView(userId);
                mRemoteUidList.remove(index);
                refreshRemoteVideoViews();
            }
        }


        /**
         * Lets voice calls start the ticker and the duration limit too; loss of audio is ignored.
         */
        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            if (available) {
                startTimer();
                if (videoDuration != null) {
                    startDurationCutDown(videoDuration.getResidue_duration());
                }
            }
        }

        /**
         * With two users, views 0 and 1 are shown and views 2 to 5 are hidden. A seventh user gets
         * no view.
         */
        private void refreshRemoteVideoViews() {
            for (int i = 0; i < mRemoteViewList.size(); i++) {
                if (i < mRemoteUidList.size()) {
                    String userId = mRemoteUidList.get(i);
                    mRemoteViewList.get(i).setVisibility(View.VISIBLE);
                    mTRTCCloud.startRemoteView(userId, mRemoteViewList.get(i));
                } else {
                    mRemoteViewList.get(i).setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
            // The local quality is checked first; only when it is below 3 is the first remote
            // entry checked. Every callback that meets the threshold shows a toast.
            if (trtcQuality.quality >= 3) {
                ToastUtil.showShort(mContext.get(), "当前通话网络不佳");
            } else {
                if (arrayList.size() > 0) {
                    if (arrayList.get(0).quality >= 3) {
                        ToastUtil.showShort(mContext.get(), "当前通话网络不佳");
                    }
                }
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String s, int i) {
            Log.d(TAG, "onRemoteUserLeaveRoom = " + i);
            hangup();
            finish();
        }

        @Override
        public void onConnectionLost() {
            Log.d(TAG, "onConnectionLost ");
            startCountdownTimer();
        }

        @Override
        public void onConnectionRecovery() {
            Log.d(TAG, "onConnectionRecovery");
            stopCountdownTimer();
        }


        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            CalledRTCActivity activity = mContext.get();
            if (activity == null) {
                return;
            }
            Toast.makeText(CalledRTCActivity.this, "onError: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
            if (errCode == -3301) {  //进房失败
                activity.exitRoom();
                hangup();
                finish();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Request request) {
        String type = request.getMsg_type();
        JSONObject jsonObject = request.getData();
        String errMsg = "";
        if (jsonObject != null) {
            errMsg = jsonObject.getString("message");
        }
        switch (type) {
            case "called_action":
                try {
                    String action = jsonObject.getString("action");
                    if ("reject".equals(action)) {   //拒绝
                        if (!TextUtils.isEmpty(errMsg)) {
                            ToastUtil.showShort(this, errMsg);
                        }
                        finish();
                    } else if ("accept".equals(action)) {  //接听

                        // Only silences the ring; joining the room happens in onClick.
                        stopRingtone();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case "response":  //响应回复
                // A code of 0 leaves the call running; any other value ends the screen.
                int code = request.getData().getIntValue("code");
                if (code != 0) {    //如果code不等于0，退出

                    if (!TextUtils.isEmpty(errMsg)) {
                        ToastUtil.showShort(this, errMsg);
                    }

                    finish();
                }

                break;
            // Remote hangup and both timeout types end the screen the same way.
            case "hangup":  //挂断
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtil.showShort(this, errMsg);
                }
                finish();
                break;
            case "called_timeout": //被叫超时
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtil.showShort(this, errMsg);
                }
                finish();
                break;
            case "calling_timeout": //主叫超时
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtil.showShort(this, errMsg);
                }
                finish();
                break;
        }
    }

    /**
     * Static entry point; does nothing once the screen is gone or has been collected.
     */
    public static void finishActivity() {
        if (instance != null && instance.get() != null) {
            instance.get().finish();
        }
    }

    //获取视频时长
    private void getVideoDuration(){
        RTCApi.getVideoDuration(this, PreferencesUtils.getString(this,"school_id"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(response);

                        if (!TextUtils.isEmpty(jsonObject.optString("data"))) {
                            videoDuration = new VideoDuration(Integer.parseInt(jsonObject.optString("data")));
                        }
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }

                }
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }


}
