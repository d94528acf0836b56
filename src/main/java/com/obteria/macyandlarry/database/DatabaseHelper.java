/*
 * Process-wide ORMLite helper for uxin.db. getInstance hands out one helper per application
 * context, and onCreate creates the app's tables when the database file is new. The typed methods
 * wrap getDao and prepared builders; depending on the method, they either rethrow SQLException,
 * turn it into IllegalStateException, or return -1. hasRecord, sqlQueryObjectList and sqlExecSQL
 * run raw SQL strings on the underlying SQLite database.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.Favorites;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.SnSendmessagelog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The app's ORMLite database. */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "uxin.db";
    /**
     * Version 1 with an empty onUpgrade, so a table added later is created with
     * createTableIfNotExists where it is used, as AdvertisingDao does.
     */
    private static final int DATABASE_VERSION = 1;
    private static DatabaseHelper instance;

    private final Context appContext;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context;
    }

    /** One helper per application instance. */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new helper replaces the old one when the application context differs by reference; the
        // old helper is not closed here.
        if (instance == null || instance.appContext != app) {
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // onCreate runs only for a new database file, and any failure aborts opening it by
            // rethrowing as IllegalStateException.
            TableUtils.createTableIfNotExists(connectionSource, Message.class);
            TableUtils.createTableIfNotExists(connectionSource, SnSendmessagelog.class);
            TableUtils.createTableIfNotExists(connectionSource, Favorites.class);
            TableUtils.createTableIfNotExists(connectionSource, Friend.class);
            TableUtils.createTableIfNotExists(connectionSource, FriendGroup.class);
            TableUtils.createTableIfNotExists(connectionSource, com.valrivel.lbs.datafactory.table.PingAnTongUserTable.class);
            TableUtils.createTableIfNotExists(connectionSource, com.valrivel.lib_bt.db.bean.TemData.class);
            TableUtils.createTableIfNotExists(connectionSource, com.valrivel.lib_bt.db.bean.BdDevice.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /** Whether the query finds at least one row; a query error is thrown to the caller. */
    public boolean hasRecord(String sql) {
        // The SQL runs as given with no bound arguments, so values must already be escaped in the
        // string; the cursor is closed even if moveToFirst throws.
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** The DAO of an entity with Integer ids; a DAO that cannot be built is thrown unchecked. */
    @SuppressWarnings("rawtypes")
    @Override
    public Dao getDao(Class clazz) {
        try {
            // Turns the checked SQLException into IllegalStateException, so the typed helpers
            // below need no try around getDao.
            return super.getDao(clazz);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> QueryBuilder<T, Integer> queryBuilder(Class<T> clazz) {
        Dao<T, Integer> dao = getDao(clazz);
        return dao.queryBuilder();
    }

    /** Inserts one row: the rows inserted, or -1 when the insert fails. */
    @SuppressWarnings("unchecked")
    public <T> int insert(Class<T> clazz, T data) {
        Dao<T, Integer> dao = getDao(clazz);
        try {
            // create returns the number of rows inserted, normally 1.
            return dao.create(data);
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Inserts all rows in one transaction: the rows inserted, or -1 (and none kept) when one fails. */
    @SuppressWarnings("unchecked")
    public <T> int insert(Class<T> clazz, final List<T> data) {
        final Dao<T, Integer> dao = getDao(clazz);
        try {
            // A failing create throws out of call and rolls the transaction back. For three items
            // where the second fails, the first is undone and -1 is returned. An empty list gives
            // 0.
            return TransactionManager.callInTransaction(getConnectionSource(), new Callable<Integer>() {
                @Override
                public Integer call() throws SQLException {
                    int count = 0;
                    for (T item : data) {
                        count += dao.create(item);
                    }
                    return count;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> int delete(Class<T> clazz, DeleteBuilder<T, Integer> builder) throws SQLException {
        Dao<T, Integer> dao = getDao(clazz);
        // Unlike insert, delete, update, queryObject and queryList pass SQLException to the
        // caller.
        return dao.delete(builder.prepare());
    }

    @SuppressWarnings("unchecked")
    public <T> int update(Class<T> clazz, UpdateBuilder<T, Integer> builder) throws SQLException {
        Dao<T, Integer> dao = getDao(clazz);
        return dao.update(builder.prepare());
    }

    /** The first row the query finds, or null. */
    @SuppressWarnings("unchecked")
    public <T> T queryObject(Class<T> clazz, QueryBuilder<T, Integer> builder) throws SQLException {
        Dao<T, Integer> dao = getDao(clazz);
        // queryForFirst returns null when no row matches.
        return dao.queryForFirst(builder.prepare());
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> queryList(Class<T> clazz, QueryBuilder<T, Integer> builder) throws SQLException {
        Dao<T, Integer> dao = getDao(clazz);
        return dao.query(builder.prepare());
    }

    /**
     * Runs a query and returns each row as a map from column name (or alias) to value: text and
     * numbers as String, blobs as byte[], NULL as null. A query error is thrown to the caller.
     */
    public List<ArrayMap> sqlQueryObjectList(String sql) {
        // For SELECT id, name AS n, photo, a row becomes a map such as id "3", n "abc", photo
        // byte[] or null when the photo is NULL.
        List<ArrayMap> rows = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        try {
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                ArrayMap<String, Object> row = new ArrayMap<>();
                for (int i = 0; i < columns.length; i++) {
                    // Types are read for each value because SQLite stores a type per value;
                    // integers and floats fall to default and come back as strings, so 3 becomes
                    // "3" and 2.5 becomes "2.5".
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            row.put(columns[i], null);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row.put(columns[i], cursor.getBlob(i));
                            break;
                        default:
                            row.put(columns[i], cursor.getString(i));
                            break;
                    }
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** Runs a statement that returns no rows: false when it fails. */
    public boolean sqlExecSQL(String sql) {
        try {
            // execSQL runs one statement and returns nothing, so the number of affected rows is
            // not reported.
            getWritableDatabase().execSQL(sql);
            return true;
        } catch (android.database.SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
