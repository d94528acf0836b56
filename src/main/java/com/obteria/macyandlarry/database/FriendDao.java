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
            return (Friend) DatabaseHelper.getInstance(context).getDao(Friend.class).queryForId(userId);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
