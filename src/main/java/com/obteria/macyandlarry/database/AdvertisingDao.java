/*
 * Cache of advertising items in their own table. The constructor makes sure the table exists.
 * Replacing the cache means calling clear and then save, and queryAll returns rows in saved order.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.obteria.macyandlarry.entity.AdertisingItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地缓存的广告(表 advertising)：下次打开应用页时先显示，再向服务器取新的。
 */
public class AdvertisingDao {

    private final DatabaseHelper helper;
    private final Dao<AdertisingItem, Integer> dao;

    @SuppressWarnings("unchecked")
    public AdvertisingDao(Context context) {
        helper = DatabaseHelper.getInstance(context);
        try {
            // Needed here because DatabaseHelper.onCreate does not create this table; a failure is
            // rethrown unchecked and no DAO is built.
            TableUtils.createTableIfNotExists(helper.getConnectionSource(), AdertisingItem.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        dao = helper.getDao(AdertisingItem.class);
    }

    /** 缓存的全部广告，按保存的顺序；读取失败时为空列表 */
    public List<AdertisingItem> queryAll() {
        try {
            return dao.queryBuilder().orderBy("id", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<AdertisingItem>();
        }
    }

    public void clear() {
        try {
            // Deletes every row; a failure is only logged, so a following save adds to the old
            // rows.
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void save(List<AdertisingItem> items) {
        for (AdertisingItem item : items) {
            // Clearing ids lets each insert get a new one, which keeps id order equal to save
            // order; this changes the caller's objects.
            item.id = null;
        }
        // All items go in one transaction, so either all or none are cached; the -1 failure result
        // is ignored here.
        helper.insert(AdertisingItem.class, items);
    }
}
