/*
 * Reads every saved PingAnTongUserTable row through the shared DatabaseHelper's ORMLite DAO.
 */
package com.valrivel.lbs.logic.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.util.LogUtil;
import com.valrivel.lbs.datafactory.table.PingAnTongUserTable;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 读取本地保存的平安通辅卡用户列表。
 */
public class UserListLoader {

    private static final UserListLoader instance = new UserListLoader();

    public static UserListLoader getInstance() {
        return instance;
    }

    /**
     * 全部辅卡用户；读取失败时为空列表。
     */
    @SuppressWarnings("unchecked")
    public ArrayList<PingAnTongUserTable> loadUsers(Context context) {
        Dao<PingAnTongUserTable, String> dao = DatabaseHelper.getInstance(context).getDao(PingAnTongUserTable.class);
        try {
            // Copied into a new ArrayList so callers get a modifiable list of the declared type.
            return new ArrayList<PingAnTongUserTable>(dao.queryForAll());
        } catch (SQLException e) {
            LogUtil.e(e);
            // On SQLException the error is logged and an empty list is returned, so a failed query
            // never gives callers null.
            return new ArrayList<PingAnTongUserTable>();
        }
    }
}
