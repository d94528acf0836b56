/*
 * Turns raw query rows, each a map from column name to value, into FriendGroup objects, one per
 * row and in the same order.
 */
package com.obteria.macyandlarry.database;

import android.support.v4.util.ArrayMap;

import com.obteria.macyandlarry.entity.FriendGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 把表 t_groupFriend 的查询结果(DatabaseHelper.sqlQueryObjectList 的行)读成 FriendGroup。
 */
public class FriendGroupParser {

    @SuppressWarnings("rawtypes")
    public List<FriendGroup> parse(List<ArrayMap> rows) {
        List<FriendGroup> groups = new ArrayList<FriendGroup>();
        for (ArrayMap row : rows) {
            // Columns are read by name and cast to String, and a missing column leaves that field
            // null.
            groups.add(new FriendGroup((String) row.get(FriendGroup.GROUP_ID), (String) row.get(FriendGroup.GROUP_NAME),
                    (String) row.get("group_type"), (String) row.get("userId")));
        }
        return groups;
    }
}
