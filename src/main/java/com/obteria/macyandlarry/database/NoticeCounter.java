package com.obteria.macyandlarry.database;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.obteria.macyandlarry.entity.SnSendmessagelog;

import java.sql.SQLException;

/**
 * Unread notices kept in the notice send log (SnSendmessagelog).
 */
public class NoticeCounter {

    /** Rows whose isRead is "0"; 0 when the count fails. */
    public long countUnread(Context context) {
        QueryBuilder<SnSendmessagelog, Integer> builder = DatabaseHelper.getInstance(context).queryBuilder(SnSendmessagelog.class);
        try {
            builder.where().eq("isRead", "0");
            return builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
