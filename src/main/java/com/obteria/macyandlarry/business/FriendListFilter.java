/*
 * Returns a new list of the given friends, leaving out null entries, entries without a register
 * name, and repeats (keeping the first of each).
 */
package com.obteria.macyandlarry.business;

import android.text.TextUtils;

import com.obteria.macyandlarry.entity.Friend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 过滤关联帐号列表：去掉空项、没有登录名的帐号和重复的帐号（同一 userId 只留第一个）。
 */
public class FriendListFilter {

    public List<Friend> filter(List<Friend> friends) {
        List<Friend> result = new ArrayList<>();
        // A null input gives an empty list, never null.
        if (friends == null) {
            return result;
        }
        Set<String> userIds = new HashSet<>();
        for (Friend friend : friends) {
            if (friend == null || TextUtils.isEmpty(friend.getRegisterName())) {
                continue;
            }
            // Entries without a user id are keyed by register name. For example, of two entries
            // with user id "u1" only the first is kept, and an entry with an empty id and register
            // name "a1" is compared as "a1".
            String key = TextUtils.isEmpty(friend.getUserId()) ? friend.getRegisterName() : friend.getUserId();
            if (userIds.add(key)) {
                result.add(friend);
            }
        }
        return result;
    }
}
