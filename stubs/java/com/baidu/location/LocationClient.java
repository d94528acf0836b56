// Stand-in for the Baidu location SDK (not served; a device): the phone's position. The device's fix is a setting: the
// preference "location" ("lat,lon" in bd09ll decimal degrees) of the preference file "baidu_location"; without it the
// device has no fix and nothing is reported. requestLocation() on a started client reports the fix to the registered
// listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /** The preference file and key of the device's fix. */
    public static final String PREFS = "baidu_location";
    public static final String KEY_LOCATION = "location";

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** 0 when a request was made; 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = getLastKnownLocation();
                if (started && location != null) {
                    for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                        l.onReceiveLocation(location);
                    }
                }
            }
        });
        return 0;
    }

    /** The device's fix, or null when it has none. */
    public BDLocation getLastKnownLocation() {
        String value = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LOCATION, null);
        if (value == null || !value.contains(",")) {
            return null;
        }
        String[] parts = value.split(",");
        BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        return location;
    }
}
