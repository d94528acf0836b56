/*
 * Reads and writes the local group table, where a group is stored as one row per member, each
 * carrying the group's id, name and type. getGroup reads only the first matching row, while
 * queryGroups rebuilds whole groups by collecting rows under their group id. saveFriendGroup
 * replaces a group's rows and upserts its members into the contact table inside one transaction.
 * The other methods report failure as -1 or null, but saveFriendGroup throws DBError.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Group;
import com.valrivel.common.exception.DBError;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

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
            // SelectArg binds newName as a parameter instead of splicing it into the SQL text.
            builder.updateColumnValue(FriendGroup.GROUP_NAME, new SelectArg(newName));
            builder.where().eq(FriendGroup.GROUP_ID, new SelectArg(groupId));
            // Every member row carries the name, so all of them are rewritten; 0 means no row has
            // that group id.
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

    /** 群组 groupId 的名称，本地没有时为 null */
    public String getGroupName(Context context, String groupId) {
        FriendGroup group = getGroup(context, groupId);
        return group == null ? null : group.getGroupName();
    }

    /**
     * 按条件(如 " where g_id='1' and group_type='CG'"，值已转义)找本地的群组：每个群组为它的成员行。
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Group<Group> queryGroups(Context context, String filter) {
        // A LinkedHashMap keeps groups in the order their first row appears: rows g2, g1, g2 give
        // [g2 with 2 rows, g1 with 1 row].
        Map<String, Group<FriendGroup>> found = new LinkedHashMap<String, Group<FriendGroup>>();
        for (FriendGroup row : new FriendGroupParser().parse(DatabaseHelper.getInstance(context)
                .sqlQueryObjectList("select * from " + FriendGroup.TABLE_NAME + filter))) {
            if (!found.containsKey(row.getGroupId())) {
                found.put(row.getGroupId(), new Group<FriendGroup>());
            }
            found.get(row.getGroupId()).add(row);
        }
        Group<Group> groups = new Group<Group>();
        groups.addAll(found.values());
        return groups;
    }

    /**
     * 保存群成员接口的应答：群组原有的行换成每个成员一行，成员存入本地联系人(t_friend)。
     */
    public void saveFriendGroup(Context context, final FriendGroup group) throws DBError {
        final DatabaseHelper helper = DatabaseHelper.getInstance(context);
        try {
            // The delete and the inserts run in one transaction, so a failing create rolls back to
            // the old rows instead of leaving the group half written.
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    DeleteBuilder<FriendGroup, Integer> builder = helper.getDao(FriendGroup.class).deleteBuilder();
                    builder.where().eq(FriendGroup.GROUP_ID, new SelectArg(group.getGroupId()));
                    // The old rows go first, so members gone from the reply disappear locally and
                    // members still present are not duplicated.
                    helper.delete(FriendGroup.class, builder);
                    // With a null friend list the group ends up with no rows at all.
                    if (group.getFriends() != null) {
                        for (Friend friend : group.getFriends()) {
                            helper.getDao(FriendGroup.class).create(new FriendGroup(group.getGroupId(),
                                    group.getGroupName(), group.getGroupType(), friend.getUserId()));
                            helper.getDao(Friend.class).createOrUpdate(friend);
                        }
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            throw new DBError(e);
        }
    }

    /** 清空本地通讯录的群组：删掉的行数，失败时为 -1 */
    public int deleteAll(Context context) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        try {
            DeleteBuilder<FriendGroup, Integer> builder = helper.getDao(FriendGroup.class).deleteBuilder();
            // With no where clause the builder deletes every row in the table.
            return helper.delete(FriendGroup.class, builder);
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
