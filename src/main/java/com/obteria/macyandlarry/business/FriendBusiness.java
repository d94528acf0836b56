/*
 * Looks up a contact's display name in the local FriendDao, falling back to the user id.
 */
package com.obteria.macyandlarry.business;

import android.content.Context;
import android.text.TextUtils;

import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;

/**
 * 联系人相关的处理。
 */
public class FriendBusiness {

    /** 联系人的姓名；本地通讯录中没有或没有姓名时为用户 id */
    public String getFriendName(Context context, String userId) {
        Friend friend = new FriendDao().getFriend(context, userId);
        // For example, user id "u42" with no stored contact, or with one whose real name is empty,
        // gives back "u42".
        if (friend == null || TextUtils.isEmpty(friend.getRealName())) {
            return userId;
        }
        return friend.getRealName();
    }
}
