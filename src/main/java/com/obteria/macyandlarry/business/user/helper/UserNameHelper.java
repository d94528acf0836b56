/*
 * Looks up display names in the local contacts through FriendDao and never returns null.
 */
package com.obteria.macyandlarry.business.user.helper;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.database.FriendDao;

/**
 * 用户编号 → 显示的姓名(本地通讯录中的联系人)。
 */
public class UserNameHelper {

    private final FriendDao friendDao = new FriendDao();

    /** 联系人的姓名；不在本地通讯录时为 "" */
    public String getName(String userId) {
        String name = friendDao.getFriendName(UxinApplication.getContext(), userId);
        return name == null ? "" : name;
    }

    /** 作业标题中的学生姓名：家长帐号的姓名("某某家长")去掉"家长"，即孩子的姓名 */
    public String getTitleName(String userId) {
        String name = getName(userId);
        // "小明家长" becomes "小明", a name exactly "家长" becomes "", and a name without the suffix is
        // returned unchanged.
        return name.endsWith("家长") ? name.substring(0, name.length() - 2) : name;
    }
}
