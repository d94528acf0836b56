// Stand-in for Xiaomi MiPush's PushMessageReceiver (not served): the receiver the MiPush SDK calls when a notification
// is tapped and when registration ends. The SDK can't be had; a test plays it by calling the callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** The SDK's own delivery, which can't be had. */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
