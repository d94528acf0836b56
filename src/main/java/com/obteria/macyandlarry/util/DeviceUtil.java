package com.obteria.macyandlarry.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/** The device id sent with requests: Android's id, or one made once and kept. */
public class DeviceUtil {
    public static String getId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = PreferencesUtils.getString(context, "device_id", null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                PreferencesUtils.putString(context, "device_id", id);
            }
        }
        return id;
    }
}
