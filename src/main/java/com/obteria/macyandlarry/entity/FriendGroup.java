package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 通讯录中的群组成员行(表 t_groupFriend)：每行属于一个群组(g_id)，带群组名称。
 */
@DatabaseTable(tableName = FriendGroup.TABLE_NAME)
public class FriendGroup {
    public static final String TABLE_NAME = "t_groupFriend";
    public static final String GROUP_ID = "g_id";
    public static final String GROUP_NAME = "group_name";

    @DatabaseField(columnName = GROUP_ID)
    private String groupId;
    @DatabaseField(columnName = GROUP_NAME)
    private String groupName;

    public String getGroupName() {
        return groupName;
    }
}
