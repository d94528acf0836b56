package com.obteria.macyandlarry.business.event;

/**
 * The contacts' sync state (SyncStateManager.refreshState): needRefresh when the local contacts should be synced
 * again.
 */
public class SyncEvent {
    public boolean needRefresh;
}
