package com.obteria.macyandlarry.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Started by the launcher while it shows and stopped when it closes. */
public class HideService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
