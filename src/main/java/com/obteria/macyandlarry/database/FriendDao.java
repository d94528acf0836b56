/*
 * Looks up, saves and names contacts in the local contact table through the shared
 * DatabaseHelper's Dao for Friend. getFriendName and queryFriend both go through getFriend, so a
 * failed lookup reaches callers as null. getAvatarId searches by real name instead, and remembers
 * each answer, even a missing one, in a map on this instance.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;

import com.obteria.macyandlarry.entity.Friend;

import java.sql.SQLException;

/**
 * 本地通讯录中的联系人(表 t_friend)。
 */
@SuppressWarnings("unchecked")
public class FriendDao {

    /** 用户 id 为 userId 的联系人，本地没有或查询出错时为 null */
    public Friend getFriend(Context context, String userId) {
        try {
            // queryForId treats userId as the row id; no match gives null.
            return (Friend) DatabaseHelper.getInstance(context).getDao(Friend.class).queryForId(userId);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 联系人的姓名；本地没有这个联系人时为 null */
    public String getFriendName(Context context, String userId) {
        Friend friend = getFriend(context, userId);
        return friend == null ? null : friend.getRealName();
    }

    /** 同 getFriend */
    public Friend queryFriend(Context context, String userId) {
        return getFriend(context, userId);
    }

    /** 保存(新增或更新)联系人；出错时为 false */
    public boolean saveFriend(Context context, Friend friend) {
        try {
            // createOrUpdate inserts when no row has this friend's id and updates that row
            // otherwise.
            DatabaseHelper.getInstance(context).getDao(Friend.class).createOrUpdate(friend);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 姓名 → 头像地址，查过的记在这里 */
    private final java.util.Map<String, String> avatarIds = new java.util.HashMap<String, String>();

    /** 本地通讯录中姓名为 trueName 的联系人的头像地址；没有时为 null */
    public String getAvatarId(String trueName) {
        if (trueName == null) {
            return null;
        }
        // containsKey, not a null check on get, so a name cached with no avatar is answered
        // without querying again.
        if (avatarIds.containsKey(trueName)) {
            return avatarIds.get(trueName);
        }
        String avatar = null;
        try {
            // When several contacts share the name, the image url of the first returned row is
            // used.
            java.util.List<Friend> friends = DatabaseHelper.getInstance(com.obteria.macyandlarry.UxinApplication.getContext())
                    .getDao(Friend.class).queryForEq("realName", trueName);
            if (!friends.isEmpty()) {
                avatar = friends.get(0).getHeader_image_url();
            }
            // After an SQLException nothing is cached, so the next call for that name queries
            // again.
            avatarIds.put(trueName, avatar);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return avatar;
    }
}
