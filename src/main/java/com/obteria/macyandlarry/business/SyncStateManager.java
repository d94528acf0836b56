package com.obteria.macyandlarry.business;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.util.PreferencesUtils;

/**
 * 通讯录同步状态。
 */
public class SyncStateManager {

    /* 上次同步时间（毫秒）在偏好设置里的键 */
    private static final String LAST_SYNC_TIME_KEY = "last_sync_time";

    private static final SyncStateManager instance = new SyncStateManager();

    private SyncStateManager() {
    }

    public static SyncStateManager getInstance() {
        return instance;
    }

    public String getLastSyncTimeKey() {
        return LAST_SYNC_TIME_KEY;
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
