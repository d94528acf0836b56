// Stand-in for Tencent TRTC's TRTCCloud (LiteAV SDK, not served): the video-call cloud and the device's camera and
// microphone can't be had. Only the members the app calls, holding what it asks for. Entering a room with credentials
// reports success to the listener (onEnterRoom), without them the SDK's room-entry error -3301. The remote side is
// played by tests: remoteUserEnter / remoteUserLeave / loseConnection. Callbacks come on the main thread, as the SDK's.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {
    private static TRTCCloud instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams params;
    private TXCloudVideoView localPreview;
    private boolean frontCamera;
    private boolean localAudio;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(final TRTCCloudDef.TRTCParams params, int scene) {
        final boolean valid = params.sdkAppId != 0 && !TextUtils.isEmpty(params.userSig)
                && (params.roomId != 0 || !TextUtils.isEmpty(params.strRoomId));
        if (valid) {
            this.params = params;
        }
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (valid) {
                listener.onEnterRoom(0);
            } else {
                listener.onError(-3301, "enter room failed", null);
            }
        });
    }

    public void exitRoom() {
        params = null;
        remoteViews.clear();
    }

    public void startLocalAudio() {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        localPreview = view;
    }

    public void stopLocalPreview() {
        localPreview = null;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void showDebugView(int mode) {
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    // ---- what the room holds, and the remote side, for tests ----

    /** The params of the room entered, or null when not in a room. */
    public TRTCCloudDef.TRTCParams room() {
        return params;
    }

    /** The view a remote user's video is drawn in, or null. */
    public TXCloudVideoView remoteView(String userId) {
        return remoteViews.get(userId);
    }

    /** The view the local camera is previewed in, or null when the camera is off. */
    public TXCloudVideoView localPreview() {
        return localPreview;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isLocalAudio() {
        return localAudio;
    }

    /** A remote user joins the room with audio and video. */
    public void remoteUserEnter(String userId) {
        main.post(() -> {
            listener.onUserAudioAvailable(userId, true);
            listener.onUserVideoAvailable(userId, true);
        });
    }

    /** A remote user leaves the room. */
    public void remoteUserLeave(String userId) {
        main.post(() -> {
            listener.onUserVideoAvailable(userId, false);
            listener.onRemoteUserLeaveRoom(userId, 0);
        });
    }

    /** The connection to the cloud is lost. */
    public void loseConnection() {
        main.post(() -> listener.onConnectionLost());
    }
}
