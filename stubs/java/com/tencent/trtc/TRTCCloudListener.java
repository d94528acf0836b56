// Stand-in for Tencent TRTC's TRTCCloudListener (LiteAV SDK, not served): the callbacks the app overrides, plus
// onEnterRoom, which the stand-in cloud reports. Each does nothing unless overridden.
package com.tencent.trtc;

import android.os.Bundle;

import java.util.ArrayList;

public abstract class TRTCCloudListener {

    public void onEnterRoom(long result) {
    }

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onUserAudioAvailable(String userId, boolean available) {
    }

    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onConnectionLost() {
    }

    public void onConnectionRecovery() {
    }
}
