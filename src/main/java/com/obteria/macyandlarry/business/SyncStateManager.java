/*
 * Decides whether the contacts need syncing from the time of the last successful sync, which is
 * kept in preferences. refreshState posts the answer as a SyncEvent on the greenrobot EventBus.
 * markSyncSuccess stores the current time, and markSyncError stores 0. refreshState treats 0 as
 * older than a day, so the next check after an error asks for a sync.
 */
package com.obteria.macyandlarry.business;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.business.event.SyncEvent;
import com.obteria.macyandlarry.util.PreferencesUtils;

import de.greenrobot.event.EventBus;

/**
 * 通讯录同步状态。
 */
public class SyncStateManager {

    /* 上次同步时间（毫秒）在偏好设置里的键 */
    private static final String LAST_SYNC_TIME_KEY = "last_sync_time";

    /**
     * Created eagerly when the class loads; every piece of state lives in preferences, so the
     * instance itself holds nothing.
     */
    private static final SyncStateManager instance = new SyncStateManager();

    private SyncStateManager() {
    }

    public static SyncStateManager getInstance() {
        return instance;
    }

    public String getLastSyncTimeKey() {
        return LAST_SYNC_TIME_KEY;
    }

    /** 通讯录多久同步一次(毫秒)：一天 */
    private static final long SYNC_INTERVAL = 24 * 60 * 60 * 1000L;

    /**
     * 发出通讯录的同步状态(SyncEvent)：从未同步、上次同步失败或已超过一天时 needRefresh 为 true。
     */
    public void refreshState() {
        long last = PreferencesUtils.getLong(UxinApplication.getContext(), LAST_SYNC_TIME_KEY, 0);
        SyncEvent event = new SyncEvent();
        // A stored 0 gives a difference far above the interval. A sync 25 hours ago gives
        // 90,000,000 ms, which is more than 86,400,000 ms, so the result is true.
        event.needRefresh = System.currentTimeMillis() - last > SYNC_INTERVAL;
        // A new event is built on each call and posted to the default bus.
        EventBus.getDefault().post(event);
    }

    /** 通讯录同步成功：记下同步时间 */
    public void markSyncSuccess() {
        PreferencesUtils.putLong(UxinApplication.getContext(), LAST_SYNC_TIME_KEY, System.currentTimeMillis());
    }

    /** 通讯录同步失败：忘掉上次同步时间，视为从未同步 */
    public void markSyncError() {
        PreferencesUtils.putLong(UxinApplication.getContext(), LAST_SYNC_TIME_KEY, 0);
    }
}
