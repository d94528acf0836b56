package com.obteria.macyandlarry.database;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.Message;

import java.sql.SQLException;

/**
 * Unread leave requests and approvals (messages of type 8) waiting in the message store.
 */
public class ApprovalCounter {

    /** Unread stored messages of the given type; 0 when the count fails. */
    public long countUnread(int messageType) {
        QueryBuilder<Message, Integer> builder = DatabaseHelper.getInstance(UxinApplication.getContext()).queryBuilder(Message.class);
        try {
            builder.where().eq("is_read", 0).and().eq("message_type", new SelectArg(messageType));
            return builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
