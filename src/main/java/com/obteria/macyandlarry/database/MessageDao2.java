/*
 * Stores and queries messages in the message_telpo table, mixing ORMLite calls with raw SQL on the
 * writable SQLite database. A one-to-one conversation is every row with no group id in which the
 * current user and the other party are sender and receiver, in either direction. markAsRead and
 * queryMessages match both directions, and deleteDraft matches only drafts from the current user.
 * The user id is read from ProcessUtil on each call and is "" when nobody is logged in. Failures
 * are printed and turned into false, no effect or an empty list, and only the constructor throws.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.config.SendStateConfig;
import com.obteria.macyandlarry.entity.TelpoMessage;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发给天波卡的消息(表 message_telpo)。会话以对方的 id 识别：当前用户与对方之间、不属于群组的消息。
 */
@SuppressWarnings("unchecked")
public class MessageDao2 {

    private final DatabaseHelper databaseHelper;

    public MessageDao2() {
        databaseHelper = DatabaseHelper.getInstance(UxinApplication.getContext());
        try {
            // Creating the table here when it is absent lets the other methods assume it exists.
            TableUtils.createTableIfNotExists(databaseHelper.getConnectionSource(), TelpoMessage.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private Dao<TelpoMessage, Integer> dao() {
        return databaseHelper.getDao(TelpoMessage.class);
    }

    private static String userId(Context context) {
        User user = ProcessUtil.getUser(context);
        return user == null ? "" : user.getUserId();
    }

    public boolean saveMessage(TelpoMessage message) {
        // true only when insert reports at least one row.
        return databaseHelper.insert(TelpoMessage.class, message) > 0;
    }

    /** 按消息 id 删除；删掉了至少一条时为 true */
    public boolean deleteMessage(String messageId) {
        try {
            // The platform delete returns the affected row count, so no matching messageId gives
            // false.
            return databaseHelper.getWritableDatabase().delete(TelpoMessage.TABLE_NAME,
                    TelpoMessage.MESSAGE_ID + "=?", new String[]{messageId}) > 0;
        } catch (android.database.SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean updateSendState(Context context, String messageId, String state) {
        try {
            // execSQL reports no row count, so this returns true even when no row has that
            // messageId.
            databaseHelper.getWritableDatabase().execSQL("update " + TelpoMessage.TABLE_NAME + " set "
                    + TelpoMessage.SEND_STATE + "=? where " + TelpoMessage.MESSAGE_ID + "=?", new Object[]{state, messageId});
            return true;
        } catch (android.database.SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 与 receiverId 的会话全部标为已读(messageSource "1"：一对一的会话) */
    public void markAsRead(Context context, String receiverId, String messageSource) {
        try {
            String me = userId(context);
            // Both directions count: me to receiverId and receiverId to me; group messages are
            // left untouched.
            databaseHelper.getWritableDatabase().execSQL("update " + TelpoMessage.TABLE_NAME + " set "
                    + TelpoMessage.IS_READ + "=1 where " + TelpoMessage.GROUP_ID + " is null and (("
                    + TelpoMessage.SENDER_ID + "=? and " + TelpoMessage.RECEIVER_ID + "=?) or ("
                    + TelpoMessage.SENDER_ID + "=? and " + TelpoMessage.RECEIVER_ID + "=?))",
                    new Object[]{me, receiverId, receiverId, me});
        } catch (android.database.SQLException e) {
            e.printStackTrace();
        }
    }

    /** 删除给 receiverId(或群组 groupId)的草稿 */
    public void deleteDraft(Context context, String receiverId, String groupId) {
        try {
            // A non-empty groupId deletes that group's drafts; null or "" deletes the one-to-one
            // draft sent by the current user to receiverId.
            if (groupId != null && groupId.length() > 0) {
                databaseHelper.getWritableDatabase().execSQL("delete from " + TelpoMessage.TABLE_NAME + " where "
                        + TelpoMessage.GROUP_ID + "=? and " + TelpoMessage.SEND_STATE + "=?",
                        new Object[]{groupId, SendStateConfig.DRAFT});
            } else {
                databaseHelper.getWritableDatabase().execSQL("delete from " + TelpoMessage.TABLE_NAME + " where "
                        + TelpoMessage.GROUP_ID + " is null and " + TelpoMessage.SENDER_ID + "=? and "
                        + TelpoMessage.RECEIVER_ID + "=? and " + TelpoMessage.SEND_STATE + "=?",
                        new Object[]{userId(context), receiverId, SendStateConfig.DRAFT});
            }
        } catch (android.database.SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 与 targetId 的一对一会话中类型为 messageType 的消息(不含草稿)，新的在前，跳过 offset 条后取 limit 条。
     */
    public List<TelpoMessage> queryMessages(Context context, String targetId, String messageSource, int messageType,
                                            int offset, int limit) {
        String me = userId(context);
        QueryBuilder<TelpoMessage, Integer> builder = dao().queryBuilder();
        try {
            // Each where.xxx call adds a clause that the enclosing and/or then takes as an
            // argument, so the nested calls must be built inside them as written.
            Where<TelpoMessage, Integer> where = builder.where();
            where.and(where.isNull(TelpoMessage.GROUP_ID),
                    where.or(where.and(where.eq(TelpoMessage.SENDER_ID, new SelectArg(me)),
                                    where.eq(TelpoMessage.RECEIVER_ID, new SelectArg(targetId))),
                            where.and(where.eq(TelpoMessage.SENDER_ID, new SelectArg(targetId)),
                                    where.eq(TelpoMessage.RECEIVER_ID, new SelectArg(me)))),
                    where.eq(TelpoMessage.MESSAGE_TYPE, new SelectArg(messageType)),
                    where.lt(TelpoMessage.SEND_STATE, new SelectArg(SendStateConfig.DRAFT)));
            // Ordering by id after the created time breaks ties, so pages stay stable when two
            // messages share a timestamp; offset 20 with limit 20 gives the 21st to 40th newest.
            builder.orderBy(TelpoMessage.CREATED_AT, false).orderBy(TelpoMessage.ID, false);
            builder.offset((long) offset).limit((long) limit);
            return builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
