package com.obteria.macyandlarry.business;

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
}
