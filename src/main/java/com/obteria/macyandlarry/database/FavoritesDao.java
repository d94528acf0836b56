package com.obteria.macyandlarry.database;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.obteria.macyandlarry.entity.Favorites;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The favourites kept on the device.
 */
public class FavoritesDao {

    private final DatabaseHelper helper;

    public FavoritesDao(Context context) {
        helper = DatabaseHelper.getInstance(context);
    }

    /** Whether an item with exactly this JSON is already a favourite; a query error counts as no. */
    public boolean isFavorited(String data) {
        try {
            QueryBuilder<Favorites, Integer> builder = helper.queryBuilder(Favorites.class);
            builder.where().eq(Favorites.DATA, new SelectArg(data));
            return helper.queryObject(Favorites.class, builder) != null;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Every favourite, the newest first; empty when the query fails. */
    public List<Favorites> queryAll() {
        try {
            QueryBuilder<Favorites, Integer> builder = helper.queryBuilder(Favorites.class);
            builder.orderBy("id", false);
            return helper.queryList(Favorites.class, builder);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<Favorites>();
        }
    }

    /** The rows inserted, or -1 when the insert fails. */
    public int insert(Favorites favorites) {
        return helper.insert(Favorites.class, favorites);
    }
}
