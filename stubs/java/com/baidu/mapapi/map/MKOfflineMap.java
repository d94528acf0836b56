// Stand-in for the Baidu map SDK 2.x (not served; a renderer and its download service): offline city maps. It offers a
// fixed list of four cities. start() downloads a city: 10 percent every half second on the main thread, each step
// reported to the listener as TYPE_DOWNLOAD_UPDATE with the city id, until FINISHED; pause() suspends it. The state
// lives in this object (nothing is stored on the device). Every query answers fresh copies, as the SDK does.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    static final long STEP_MS = 500;

    /** id, name, size (bytes), centre latitude and longitude (microdegrees). */
    private static final Object[][] CITIES = {
            {131, "北京市", 86_000_000, 39915000, 116404000},
            {289, "上海市", 71_000_000, 31230000, 121474000},
            {257, "广州市", 52_000_000, 23129000, 113264000},
            {340, "深圳市", 38_000_000, 22543000, 114058000},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, MKOLUpdateElement> downloads = new LinkedHashMap<Integer, MKOLUpdateElement>();
    private MKOfflineMapListener listener;
    private boolean ticking;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            ticking = false;
            for (MKOLUpdateElement e : new ArrayList<MKOLUpdateElement>(downloads.values())) {
                if (e.status == MKOLUpdateElement.DOWNLOADING) {
                    e.ratio = Math.min(100, e.ratio + 10);
                    if (e.ratio == 100) {
                        e.status = MKOLUpdateElement.FINISHED;
                    }
                    if (listener != null) {
                        listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, e.cityID);
                    }
                }
            }
            schedule();
        }
    };

    public boolean init(MapController controller, MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
        for (Object[] c : CITIES) {
            MKOLSearchRecord r = new MKOLSearchRecord();
            r.cityID = (Integer) c[0];
            r.cityName = (String) c[1];
            r.size = (Integer) c[2];
            list.add(r);
        }
        return list;
    }

    /** Starts or resumes a city's download; false for an unknown or finished city. */
    public boolean start(int cityID) {
        MKOLUpdateElement e = downloads.get(cityID);
        if (e == null) {
            for (Object[] c : CITIES) {
                if ((Integer) c[0] == cityID) {
                    e = new MKOLUpdateElement();
                    e.cityID = cityID;
                    e.cityName = (String) c[1];
                    e.size = (Integer) c[2];
                    e.geoPt = new GeoPoint((Integer) c[3], (Integer) c[4]);
                    downloads.put(cityID, e);
                }
            }
        }
        if (e == null || e.status == MKOLUpdateElement.FINISHED) {
            return false;
        }
        e.status = MKOLUpdateElement.DOWNLOADING;
        schedule();
        return true;
    }

    public boolean pause(int cityID) {
        MKOLUpdateElement e = downloads.get(cityID);
        if (e == null || e.status != MKOLUpdateElement.DOWNLOADING) {
            return false;
        }
        e.status = MKOLUpdateElement.SUSPENDED;
        return true;
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        MKOLUpdateElement e = downloads.get(cityID);
        return e == null ? null : copy(e);
    }

    /** The cities downloaded or downloading; null when there are none. */
    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        if (downloads.isEmpty()) {
            return null;
        }
        ArrayList<MKOLUpdateElement> list = new ArrayList<MKOLUpdateElement>();
        for (MKOLUpdateElement e : downloads.values()) {
            list.add(copy(e));
        }
        return list;
    }

    public void destroy() {
        handler.removeCallbacks(step);
        ticking = false;
        listener = null;
    }

    private void schedule() {
        if (ticking) {
            return;
        }
        for (MKOLUpdateElement e : downloads.values()) {
            if (e.status == MKOLUpdateElement.DOWNLOADING) {
                ticking = true;
                handler.postDelayed(step, STEP_MS);
                return;
            }
        }
    }

    private static MKOLUpdateElement copy(MKOLUpdateElement e) {
        MKOLUpdateElement c = new MKOLUpdateElement();
        c.cityID = e.cityID;
        c.cityName = e.cityName;
        c.size = e.size;
        c.ratio = e.ratio;
        c.status = e.status;
        c.geoPt = e.geoPt;
        return c;
    }
}
