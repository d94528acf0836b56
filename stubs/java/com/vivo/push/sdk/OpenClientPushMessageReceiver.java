// Stand-in for vivo Push's OpenClientPushMessageReceiver (not served): the receiver the vivo push SDK delivers to. The
// SDK can't be had; every callback keeps its default (nothing), which is what the app's empty subclass relies on.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
