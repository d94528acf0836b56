/*
 * Gives static access to the TemData table through an ORMLite Dao, fetched from the DatabaseHelper
 * on every call. Rows are inserted, read in full or by upload state ordered by the index column,
 * and moved between states with updateState. A typical cycle queries rows in one state, changes
 * each row's state and writes it back. Every SQLException is printed and swallowed, so failed
 * writes return normally and failed reads return a new empty list.
 */
package com.valrivel.lib_bt.db;

import com.j256.ormlite.dao.Dao;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.valrivel.lib_bt.db.bean.TemData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 体温数据表 tem_data(在应用的数据库里)。uploadState：-1 未上传，0 上传中，1 已上传。
 * 出错时写日志，查询返回空表。
 */
public class TemDataRepository {

    /** queryByState 一次最多取的条数：页面每 5 条测量触发一次上传 */
    private static final long BATCH_SIZE = 5;

    @SuppressWarnings("unchecked")
    private static Dao<TemData, Integer> dao() {
        // The Dao comes back untyped and is cast here, which is why the unchecked warning is
        // suppressed on this method.
        return DatabaseHelper.getInstance(UxinApplication.getContext()).getDao(TemData.class);
    }

    /** 打开数据库(第一次打开时建表) */
    public static void init() {
        dao();
    }

    public static void insert(TemData temData) {
        try {
            dao().create(temData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static List<TemData> queryAll() {
        try {
            return dao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** 这个状态的最早几条(最多 BATCH_SIZE 条) */
    public static List<TemData> queryByState(int state) {
        try {
            // Ascending order on index with a limit of BATCH_SIZE returns the lowest-indexed rows
            // in the state. For example, with eight rows at -1 and indexes 1 to 8, the call
            // returns rows 1 to 5.
            return dao().queryBuilder().orderBy("index", true).limit(BATCH_SIZE)
                    .where().eq("uploadState", state).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** 这个状态的全部，早的在前 */
    public static List<TemData> queryAllByState(int state) {
        try {
            // Same filter and order as queryByState but with no limit, so the result can be as
            // large as the table.
            return dao().queryBuilder().orderBy("index", true).where().eq("uploadState", state).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static void updateState(TemData temData, int state) {
        // The object is changed before the write. If update fails, the caller's object already
        // holds the new state while the stored row keeps the old one.
        temData.setUploadState(state);
        try {
            dao().update(temData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
