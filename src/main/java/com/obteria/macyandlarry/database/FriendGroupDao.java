package com.obteria.macyandlarry.database;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.obteria.macyandlarry.entity.FriendGroup;

import java.sql.SQLException;

/**
 * 本地通讯录中的群组(表 t_groupFriend)。
 */
@SuppressWarnings("unchecked")
public class FriendGroupDao {

    /** 群组 groupId 的所有行改用新名称：改动的行数，失败时为 -1 */
    public int updateGroupName(Context context, String groupId, String newName) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        try {
            UpdateBuilder<FriendGroup, Integer> builder = helper.getDao(FriendGroup.class).updateBuilder();
            builder.updateColumnValue(FriendGroup.GROUP_NAME, new SelectArg(newName));
            builder.where().eq(FriendGroup.GROUP_ID, new SelectArg(groupId));
            return helper.update(FriendGroup.class, builder);
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** 群组 groupId(它的第一行)，本地没有或查询出错时为 null */
    public FriendGroup getGroup(Context context, String groupId) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        try {
            QueryBuilder<FriendGroup, Integer> builder = helper.queryBuilder(FriendGroup.class);
            builder.where().eq(FriendGroup.GROUP_ID, new SelectArg(groupId));
            return helper.queryObject(FriendGroup.class, builder);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 清空本地通讯录的群组：删掉的行数，失败时为 -1 */
    public int deleteAll(Context context) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        try {
            DeleteBuilder<FriendGroup, Integer> builder = helper.getDao(FriendGroup.class).deleteBuilder();
            return helper.delete(FriendGroup.class, builder);
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
