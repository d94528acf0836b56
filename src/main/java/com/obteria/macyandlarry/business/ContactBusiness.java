/*
 * Keeps the local address book in step with the server. resetContacts clears the stored groups and
 * starts a new sync. refreshContacts marks the contacts page for reload and records the sync.
 */
package com.obteria.macyandlarry.business;

import android.content.Context;

import com.obteria.macyandlarry.activity.FriendsActivity;
import com.obteria.macyandlarry.api.contacts.ContactsApi;
import com.obteria.macyandlarry.database.FriendGroupDao;
import com.obteria.macyandlarry.util.PreferencesUtils;

/**
 * 本地通讯录。
 */
public class ContactBusiness {

    /** 偏好设置：为 true 时通讯录需要更新(“我的”页显示时更新) */
    public static final String CONTACTS_REFRESH_KEY = "contacts_refresh";

    /**
     * 服务端更新通讯录之后，丢掉本地保存的通讯录群组，随即重新同步通讯录取得新的群组。
     */
    public void resetContacts(Context context) {
        // The groups are cleared first, so groups the server no longer has cannot outlive the
        // sync.
        new FriendGroupDao().deleteAll(context);
        // The null listeners mean the sync's outcome is not reported back here.
        ContactsApi.syncContacts(context, null, null);
    }

    /**
     * 通讯录刚同步过：通知通讯录页重新载入，记下同步时间。
     */
    public void refreshContacts(Context context) {
        PreferencesUtils.putBoolean(context, FriendsActivity.FRIENDS_REFRESH_KEY, true);
        SyncStateManager.getInstance().markSyncSuccess();
    }
}
