// Stand-in for Huawei HMS Push's HmsMessageService (not served): the service the HMS SDK calls with a new push token
// and with data messages. The SDK and its push channel can't be had; a test plays the SDK by calling the callbacks.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
