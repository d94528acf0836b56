/*
 * Serves two uses. It is an ORMLite row for one member of one group, with one row per group and
 * member pair. It is also the group-members reply, where friends holds the members. friends has no
 * DatabaseField, so it is never stored.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 通讯录中的群组成员行(表 t_groupFriend)：每行属于一个群组(g_id)，带群组名称、群组类型和成员的用户 id。
 * 群成员接口的应答也是它：群组及其全部成员(friends，不存入此表)。
 */
@DatabaseTable(tableName = FriendGroup.TABLE_NAME)
public class FriendGroup {
    /**
     * The table and column names are constants, so queries on group id or name use the same
     * strings as the mapping.
     */
    public static final String TABLE_NAME = "t_groupFriend";
    public static final String GROUP_ID = "g_id";
    public static final String GROUP_NAME = "group_name";

    @DatabaseField(columnName = GROUP_ID)
    private String groupId;
    @DatabaseField(columnName = GROUP_NAME)
    private String groupName;
    /** 群组类型，班级群为 "CG" */
    @DatabaseField(columnName = "group_type")
    private String groupType;
    /** 这一行的成员 */
    @DatabaseField(columnName = "userId")
    private String userId;
    /** 群成员(接口应答) */
    private Group<Friend> friends;

    /**
     * No-argument constructor, needed by ORMLite and Gson to build instances.
     */
    public FriendGroup() {
    }

    public FriendGroup(String groupId, String groupName, String groupType, String userId) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupType = groupType;
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getUserId() {
        return userId;
    }

    public Group<Friend> getFriends() {
        return friends;
    }
}
