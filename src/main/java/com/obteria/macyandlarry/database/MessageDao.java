/*
 * Reads and writes the chat and notice rows of the MESSAGE table for the current user. Most calls
 * go through ORMLite query, update and delete builders run by the shared DatabaseHelper; a few use
 * raw SQL strings whose values pass through escapeSql. loadConversationList builds the home list:
 * it finds each thread id, takes the newest chat or group message per thread, adds the newest
 * notice and, for students, the newest type 20 message, sorts them, and puts role-dependent fixed
 * entries in front. The count methods give unread totals, and the mark and delete methods change
 * is_read, is_come, is_sign and rows by message id, conversation or type. Most failures are
 * printed and returned as null, false, 0 or -1 instead of being thrown.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.business.message.MessageTypeRules;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.SignedItem;
import com.obteria.macyandlarry.entity.SnSendmessagelog;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageDao
{
    /**
     * Helper used by most queries in this class. It is fetched once in the constructor from the
     * application context, so the DAO keeps no reference to the Context that callers pass in.
     */
    private DatabaseHelper databaseManager;
    
    public MessageDao()
    {
        // The application context must already be available when a MessageDao is created, because
        // the helper is looked up here.
        databaseManager = DatabaseHelper.getInstance(UxinApplication.getContext());
    }
    
    // Doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeSql(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Returns true when the helper reports at least one inserted row.
     */
    public boolean saveMessage(Context context, Message message)
    {
        return databaseManager.insert(Message.class, message) > 0;
    }
    
    /**
     * Inserts the whole list through the helper; true means the reported insert count was above
     * zero.
     */
    public boolean saveMessages(List<Message> messages)
    {
        return databaseManager.insert(Message.class, messages) > 0;
    }
    
    /**
     * Deletes every row with this message_id, whatever its sender. Returns true only when at least
     * one row was removed, and false when nothing matched or the SQL failed.
     */
    public boolean deleteMessage(Context context, String messageId)
    {
        boolean isSuccess = false;
        try
        {
            DeleteBuilder<Message, Integer> deleteBuilder = databaseManager.getDao(Message.class).deleteBuilder();
            deleteBuilder.where().eq("message_id", messageId);
            // The helper's delete count decides the result, so an id that matches nothing gives
            // false, not an error.
            if (databaseManager.delete(Message.class, deleteBuilder) > 0)
            {
                isSuccess = true;
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return isSuccess;
    }
    
    /**
     * Narrower than deleteMessage: a row is removed only when both message_id and sender_id match,
     * so the same id from another sender stays. Errors are printed and the outcome is not
     * reported.
     */
    public void deleteMessageFromSender(Context context, String messageId, String senderId)
    {
        DeleteBuilder<Message, Integer> deleteBuilder = databaseManager.getDao(Message.class).deleteBuilder();
        try
        {
            deleteBuilder.where().eq("message_id", messageId).and().eq("sender_id", senderId);
            databaseManager.delete(Message.class, deleteBuilder);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Maps the current cursor row onto a new Message by column name. The cursor must carry every
     * column listed here, as the SELECT * queries in this class do.
     */
    @NonNull
    private Message cursorToMessage(Cursor cursor)
    {
        Message message = new Message();
        message.id = cursor.getInt(cursor.getColumnIndex("id"));
        message.content = cursor.getString(cursor.getColumnIndex("content"));
        message.created_at = cursor.getString(cursor.getColumnIndex("created_at"));
        message.sender_id = cursor.getString(cursor.getColumnIndex("sender_id"));
        message.receiver_id = cursor.getString(cursor.getColumnIndex("receiver_id"));
        message.group_id = cursor.getString(cursor.getColumnIndex("group_id"));
        message.message_type = cursor.getInt(cursor.getColumnIndex("message_type"));
        message.message_id = cursor.getString(cursor.getColumnIndex("message_id"));
        message.audio_path = cursor.getString(cursor.getColumnIndex("audio_path"));
        message.is_come = cursor.getInt(cursor.getColumnIndex("is_come"));
        message.is_read = cursor.getInt(cursor.getColumnIndex("is_read"));
        message.is_read_static = cursor.getInt(cursor.getColumnIndex("is_read_static"));
        message.is_sign = cursor.getInt(cursor.getColumnIndex("is_sign"));
        message.is_all_read = cursor.getInt(cursor.getColumnIndex("is_all_read"));
        message.send_state = cursor.getInt(cursor.getColumnIndex("send_state"));
        message.source_image_url = cursor.getString(cursor.getColumnIndex("source_image_url"));
        message.thumb_image_url = cursor.getString(cursor.getColumnIndex("thumb_image_url"));
        message.select_info = cursor.getString(cursor.getColumnIndex("select_info"));
        message.audio_length = cursor.getString(cursor.getColumnIndex("audio_length"));
        message.receiver_type = cursor.getInt(cursor.getColumnIndex("receiver_type"));
        return message;
    }
    
    /**
     * For each thread id from threadListSql, runs contentQuery and collects every row it returns.
     * Rows with an empty THREAD_ID are skipped, and so is the current user's own id, because the
     * UNION in loadConversationList lists the user as sender or receiver of their own chats.
     * Example: rows A->me and me->B give thread ids A, me and B; "me" is dropped, and A and B each
     * add at most one message, the newest with a type below 5.
     */
    private List<Message> queryThreadMessagesForUser(String threadListSql, String contentQuery)
    {
        SQLiteDatabase database = databaseManager.getWritableDatabase();
        List<ArrayMap> rows = databaseManager.sqlQueryObjectList(threadListSql);
        String currentUserId;
        List<Message> messages = new ArrayList<>();
        if (rows != null && rows.size() > 0)
        {
            // The user is looked up only when rows exist, so an empty table never reaches the user
            // lookup.
            currentUserId = ProcessUtil.getUser(UxinApplication.getContext()).getUserId();
            for (ArrayMap row : rows)
            {
                String threadId = (String) row.get("THREAD_ID");
                if (TextUtils.isEmpty(threadId))
                {
                    continue;
                }
                if (currentUserId.equals(threadId))
                {
                    continue;
                }
                // The id is bound as a parameter, not concatenated, and fills both SENDER_ID=? and
                // RECEIVER_ID=?, so messages in either direction match.
                Cursor cursor = database.rawQuery(contentQuery, new String[]{threadId, threadId});
                while (cursor.moveToNext())
                {
                    messages.add(cursorToMessage(cursor));
                }
                // The cursor is closed after each thread, so no cursor stays open per row of the
                // thread list.
                cursor.close();
            }
        }
        return messages;
    }
    
    /**
     * Builds the conversation list. All data queries run inside one try block: if any step throws,
     * the messages gathered so far are returned unsorted, still with the fixed entries in front.
     */
    public List<Message> loadConversationList()
    {
        
        List<Message> allMessages = new ArrayList<>();
        try
        {
            StringBuilder sqlBuilder = new StringBuilder();
            // The inner UNION yields the sender and receiver ids of one-to-one messages and the
            // group ids of group messages, each with CREATED_AT; the outer DISTINCT collapses them
            // to one row per thread id.
            sqlBuilder.append("SELECT DISTINCT THREAD_ID FROM ");
            sqlBuilder.append("(");
            sqlBuilder.append("SELECT DISTINCT SENDER_ID AS THREAD_ID,CREATED_AT  FROM MESSAGE WHERE  GROUP_ID IS NULL");
            sqlBuilder.append(" UNION ");
            sqlBuilder.append("SELECT DISTINCT RECEIVER_ID AS THREAD_ID,CREATED_AT  FROM MESSAGE WHERE  GROUP_ID IS NULL");
            sqlBuilder.append(" UNION ");
            sqlBuilder.append("SELECT DISTINCT GROUP_ID AS THREAD_ID,CREATED_AT  FROM MESSAGE WHERE  GROUP_ID IS NOT NULL ");
            sqlBuilder.append(" ORDER BY CREATED_AT" + ")");
            
            // The same thread list feeds both passes. The first binds each id as a one-to-one
            // partner and the second as a group id. Each content query keeps only types below 5
            // and returns at most the newest row.
            String threadSql = sqlBuilder.toString();
            List<Message> chatThreads = queryThreadMessagesForUser(threadSql,
                "SELECT * FROM MESSAGE  WHERE (SENDER_ID=? OR  RECEIVER_ID=?)  AND GROUP_ID IS NULL  AND MESSAGE_TYPE<5 ORDER BY CREATED_AT DESC LIMIT 1");
            allMessages.addAll(chatThreads);
            List<Message> groupThreads = queryGroupThreadMessages(threadSql,
                "SELECT * FROM MESSAGE WHERE GROUP_ID=?  AND MESSAGE_TYPE<5 ORDER BY CREATED_AT DESC LIMIT 1");
            allMessages.addAll(groupThreads);
            // Adds the newest received notice, using offset 0 and limit 1.
            List<Message> noticeMessages = queryTeacherNotices(6, 0, 1);
            if (noticeMessages != null)
            {
                allMessages.addAll(noticeMessages);
            }
            User currentUser = ProcessUtil.getUser(UxinApplication.getContext());
            if (currentUser.isStudent())
            {
                // Students also get the newest received message of type 20 as a separate entry.
                List<Message> selectList = queryReceivedByType(20, 0, 1);
                if (selectList != null)
                {
                    allMessages.addAll(selectList);
                }
            }
            if (allMessages.size() > 0)
            {
                // Uses the natural ordering of Message, so the list order here is whatever its
                // compareTo defines.
                Collections.sort(allMessages);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // 添加固定项
        List<Message> fixedEntries = buildFixedEntries();
        // The fixed entries are inserted at index 0 after sorting and outside the try block, so
        // they lead the list even when the queries fail.
        allMessages.addAll(0, fixedEntries);
        return allMessages;
    }
    
    /**
     * Group counterpart of queryThreadMessagesForUser. Each thread id is bound once as GROUP_ID
     * and no user id is filtered out; ids that match no group id find no rows.
     */
    private List<Message> queryGroupThreadMessages(String groupThreadSql, String contentQuery)
    {
        SQLiteDatabase database = databaseManager.getWritableDatabase();
        List<ArrayMap> rows = databaseManager.sqlQueryObjectList(groupThreadSql);
        List<Message> messages = new ArrayList<>();
        if (rows != null && rows.size() > 0)
        {
            
            for (ArrayMap row : rows)
            {
                String threadId = (String) row.get("THREAD_ID");
                if (TextUtils.isEmpty(threadId))
                {
                    continue;
                }
                Cursor cursor = database.rawQuery(contentQuery, new String[]{threadId});
                while (cursor.moveToNext())
                {
                    messages.add(cursorToMessage(cursor));
                }
                cursor.close();
            }
        }
        return messages;
    }
    
    /**
     * Sets is_read to 1 for a whole conversation with raw SQL. Type "2" marks a group by group_id;
     * any other type marks one-to-one messages where Id is the sender or the receiver. A null type
     * throws on equals and is caught, which gives false; otherwise the result is whatever
     * sqlExecSQL reports.
     */
    public boolean markConversationRead(Context context, String Id, String type)
    {
        boolean isSuccess = false;
        try
        {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            if (type.equals("2"))
            {
                // Id is escaped because it is concatenated into the SQL string.
                isSuccess = databaseHelper.sqlExecSQL("update MESSAGE set is_read='1' where group_id='" + escapeSql(Id) + "'");
            }
            else
            {
                isSuccess = databaseHelper.sqlExecSQL("update MESSAGE set is_read='1' where group_id is null and (sender_id='" + escapeSql(Id)
                    + "' or receiver_id='" + escapeSql(Id) + "')");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return isSuccess;
    }
    
    /**
     * Returns the row that matches both message_id and message_type, or null when none matches or
     * the query fails.
     */
    public Message findMessage(String messageId, int messageType)
    {
        Message message = null;
        QueryBuilder<Message, Integer> builder = databaseManager.queryBuilder(Message.class);
        try
        {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(UxinApplication.getContext());
            Where<Message, Integer> where = builder.where();
            where.eq("message_id", messageId);
            where.and();
            where.eq("message_type", messageType);
            // queryObject returns Object, so a non-null result is cast back to Message.
            Object result = databaseHelper.queryObject(Message.class, builder);
            if (result != null)
            {
                message = (Message) result;
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return message;
    }
    
    /**
     * Returns the number of rows deleted for the group, or -1 when group_id is null or empty or
     * the delete throws. The empty check keeps a blank id from reaching the filter.
     */
    public long deleteGroupMessages(Context context, String group_id)
    {
        long deleteID = -1;
        if (!android.text.TextUtils.isEmpty(group_id))
        {
            DeleteBuilder<Message, Integer> deleteBuilder = databaseManager.getDao(Message.class).deleteBuilder();
            try
            {
                deleteBuilder.where().eq("group_id", group_id);
                deleteID = databaseManager.delete(Message.class, deleteBuilder);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        return deleteID;
    }
    
    /**
     * Deletes every message of one type. Returns -1 on a SQL error, otherwise the deleted count
     * reported by the helper.
     */
    public long deleteAllOfType(int messageType)
    {
        DeleteBuilder<Message, Integer> deleteBuilder = databaseManager.getDao(Message.class).deleteBuilder();
        long deleted;
        try
        {
            deleteBuilder.where().eq("message_type", messageType);
            deleted = databaseManager.delete(Message.class, deleteBuilder);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            deleted = -1;
        }
        return deleted;
    }
    
    /**
     * Lists all messages of one type ordered by created_at, ascending when isASC is true. Returns
     * null on a SQL error, so callers must check for it.
     */
    public List<Message> queryByTypeOrdered(int type, boolean isASC)
    {
        List<Message> messageList = null;
        QueryBuilder<Message, Integer> queryBuilder = databaseManager.queryBuilder(Message.class);
        try
        {
            Where<Message, Integer> where = queryBuilder.where();
            where.eq("message_type", type);
            queryBuilder.orderBy("created_at", isASC);
            messageList = queryBuilder.query();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return messageList;
    }
    
    /**
     * Newest unread message of the type: created_at descending with offset 0 and limit 1 keeps one
     * row. An empty result or a SQL error gives null.
     */
    public Message latestUnreadOfType(int type)
    {
        Message message = null;
        QueryBuilder<Message, Integer> messageQueryBuilder = databaseManager.queryBuilder(Message.class);
        try
        {
            Where<Message, Integer> where = messageQueryBuilder.where();
            where.eq("is_read", 0);
            where.and();
            where.eq("message_type", type);
            messageQueryBuilder.orderBy("created_at", false);
            messageQueryBuilder.offset(0);
            messageQueryBuilder.limit(1);
            List<Message> tempList = DatabaseHelper.getInstance(UxinApplication.getContext()).queryList(Message.class, messageQueryBuilder);
            if (tempList.size() == 0)
            {
                message = null;
            }
            else
            {
                message = tempList.get(0);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return message;
    }
    
    /**
     * Pages through the messages of one sender, newest first. The type argument only gates the
     * query through isSenderScopedType; the filter itself always matches types 7 and 18. Returns
     * null when the gate rejects the type or the query throws.
     */
    public List<Message> queryRecentSystemBySender(Context context, int messageType, String senderID, int offset, int limit)
    {
        List<Message> tempList = null;
        if (MessageTypeRules.isSenderScopedType(messageType))
        {
            QueryBuilder<Message, Integer> messageQueryBuilder = databaseManager.queryBuilder(Message.class);
            try
            {
                Where<Message, Integer> where = messageQueryBuilder.where();
                where.eq("sender_id", senderID);
                
                where.and();
                where.in("message_type", 18, 7);
                messageQueryBuilder.orderBy("created_at", false);
                messageQueryBuilder.limit(limit);
                messageQueryBuilder.offset(offset);
                tempList = messageQueryBuilder.query();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        return tempList;
    }
    
    /**
     * Returns one page of a conversation, newest first, for the logged-in user. conversationType
     * "2" selects a group by id; otherwise only messages with no group, in either direction
     * between the user and conversationID, match. Both cases keep only send_state below "4", which
     * excludes the state-4 rows that the draft methods handle, and only types below 5. Example:
     * offset 20 and limit 20 return the 21st to 40th newest messages.
     */
    public List<Message> queryChatHistory(Context context, String conversationID, String conversationType, int offset, int limit)
    {
        List<Message> tempList = null;
        String userID = ProcessUtil.getUser(context).getUserId();
        QueryBuilder<Message, Integer> messageQueryBuilder = databaseManager.queryBuilder(Message.class);
        try
        {
            // In ORMLite each eq or isNull call pushes a clause, and and(a, b) or or(a, b) pops
            // those clauses and joins them. A no-argument and() joins the previous clause with the
            // next, so this builds group_id IS NULL AND ((sender=user AND receiver=id) OR
            // (receiver=user AND sender=id)).
            Where<Message, Integer> where = messageQueryBuilder.where();
            if (conversationType.equals("2"))
            {
                where.eq("group_id", conversationID);
            }
            else
            {
                where.and(where.isNull("group_id"),
                    where.or(where.eq("sender_id", userID).and().eq("receiver_id", conversationID), where.eq("receiver_id", userID).and()
                        .eq("sender_id", conversationID)));
            }
            
            where.and();
            where.lt("send_state", "4");
            
            where.and();
            where.lt("message_type", 5);
            messageQueryBuilder.orderBy("created_at", false);
            messageQueryBuilder.limit(limit);
            messageQueryBuilder.offset(offset);
            tempList = messageQueryBuilder.query();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return tempList;
    }
    
    /**
     * Sent messages of one type by the current user: the sender is the user and is_come is 0. The
     * extra message_type > 5 test means a type of 5 or lower returns an empty list. Paged by
     * page_size and offset, newest first; returns null on any exception.
     */
    public List<Message> querySentByType(Context context, int type, Integer page_size, Integer offset)
    {
        List<Message> messageList = null;
        QueryBuilder<Message, Integer> messageQueryBuilder = databaseManager.queryBuilder(Message.class);
        Where<Message, Integer> where = messageQueryBuilder.where();
        String userID = ProcessUtil.getUser(context).getUserId();
        try
        {
            where.eq("sender_id", userID).and();
            where.eq("is_come", 0).and();
            where.eq("message_type", type).and().gt("message_type", 5);
            messageQueryBuilder.orderBy("created_at", false);
            messageQueryBuilder.limit(page_size);
            messageQueryBuilder.offset(offset);
            messageList = messageQueryBuilder.query();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return messageList;
    }
    
    /**
     * Removes rows with send_state 4: those of the group when groupId is non-empty, otherwise the
     * one-to-one rows from the current user to Id. The values are escaped because the SQL is built
     * by concatenation; errors are only printed.
     */
    public void deleteDrafts(Context context, String Id, String groupId)
    {
        try
        {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            String sql = null;
            if (!TextUtils.isEmpty(groupId))
            {
                sql = "delete  from MESSAGE where group_id='" + escapeSql(groupId) + "' and send_state='4'";
            }
            else
            {
                User user = ProcessUtil.getUser(context);
                String userID = user.getUserId();
                sql = "delete from MESSAGE where group_id is null and sender_id='" + escapeSql(userID) + "' and receiver_id='" + escapeSql(Id) + "' and send_state='4'";
            }
            // Runs on the writable database directly instead of through sqlExecSQL, so nothing
            // reports whether any rows were removed.
            database.execSQL(sql);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the content of the send_state 4 row with the same filters deleteDrafts uses, but
     * through ORMLite instead of raw SQL. When several rows match, the first one returned is used;
     * no match or a SQL error gives null.
     */
    public String findDraftContent(Context context, String Id, String groupId)
    {
        String draftContent = null;
        
        QueryBuilder<Message, Integer> messageQueryBuilder = databaseManager.queryBuilder(Message.class);
        String userID = ProcessUtil.getUser(context).getUserId();
        try
        {
            Where<Message, Integer> where = messageQueryBuilder.where();
            
            if (!TextUtils.isEmpty(groupId))
            {
                where.eq("group_id", groupId);
            }
            else
            {
                where.isNull("group_id");
                where.and();
                where.eq("sender_id", userID);
                where.and();
                where.eq("receiver_id", Id);
            }
            
            where.and();
            where.eq("send_state", "4");
            // No ordering is set, so SQLite decides which matching row comes first.
            List<Message> messageList = messageQueryBuilder.query();
            if (messageList != null && !messageList.isEmpty())
            {
                draftContent = messageList.get(0).content;
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return draftContent;
    }
    
    /**
     * Writes send_state into every row with this message id using raw SQL. Both values are escaped
     * and the state is stored as a quoted string. Returns what sqlExecSQL reports, or false on an
     * exception.
     */
    public boolean updateSendState(Context context, String messageID, String send_state)
    {
        boolean isSuccess = false;
        try
        {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            isSuccess = databaseHelper.sqlExecSQL("update message  set send_state='" + escapeSql(send_state) + "' where message_id='" + escapeSql(messageID) + "'");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return isSuccess;
    }
    
    /**
     * Received notices (is_come 1) of types 6, 7, 12 and 13, newest first, paged by offset and
     * limit. The list starts out empty, so a SQL error returns an empty list instead of null.
     */
    public List<Message> queryTeacherNotices(Integer type, int offset, int limit)
    {
        List<Message> messageList = new ArrayList<Message>();
        QueryBuilder<Message, Integer> queryBuilder = databaseManager.queryBuilder(Message.class);
        try
        {
            Where<Message, Integer> where = queryBuilder.where();
            User user = ProcessUtil.getUser(UxinApplication.getContext());
            
            if (user.isTeacher())
            {
                where.or(where.eq("message_type", 6), where.eq("message_type", 13),
                    where.eq("message_type", 7), where.eq("message_type", 12));
            }
            else
            {
                where.or(where.eq("message_type", 6), where.eq("message_type", 13),
                    where.eq("message_type", 7), where.eq("message_type", 12));
            }
            
            where.and();
            where.eq("is_come", 1);
            
            queryBuilder.orderBy("created_at", false);
            queryBuilder.limit(limit);
            queryBuilder.offset(offset);
            messageList = queryBuilder.query();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return messageList;
    }
    
    /**
     * Received messages (is_come 1) of a single type, newest first. Unlike queryTeacherNotices,
     * this returns null on a SQL error.
     */
    public List<Message> queryReceivedByType(int type, int offset, int limit)
    {
        List<Message> messageList = null;
        QueryBuilder<Message, Integer> queryBuilder = databaseManager.queryBuilder(Message.class);
        try
        {
            Where<Message, Integer> where = queryBuilder.where();
            where.eq("is_come", 1);
            where.and();
            where.eq("message_type", type);
            queryBuilder.orderBy("created_at", false);
            queryBuilder.limit(limit);
            queryBuilder.offset(offset);
            messageList = queryBuilder.query();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return messageList;
    }
    
    /**
     * Sets is_come to 1 on every row of types 5, 6, 7, 11, 12 and 13, whoever sent it, so all of
     * these rows pass the is_come = 1 filters used by the received queries.
     */
    public void markComeRead()
    {
        UpdateBuilder<Message, Integer> builder = databaseManager.getDao(Message.class).updateBuilder();
        try
        {
            // The or(...) call pops the six eq clauses passed as its arguments and joins them into
            // one clause.
            Where<Message, Integer> where = builder.updateColumnValue("is_come", 1).where();
            where.or(
                where.eq("message_type", 6),
                where.eq("message_type", 13),
                where.eq("message_type", 7),
                where.eq("message_type", 12),
                where.eq("message_type", 5),
                where.eq("message_type", 11));
            builder.setWhere(where);
            databaseManager.update(Message.class, builder);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Marks as read all type 7 and 18 messages from one sender. This is the same set that
     * countUnreadFromSender counts and deleteMessagesBySender removes.
     */
    public void markSenderSystemRead(String senderID)
    {
        
        UpdateBuilder<Message, Integer> builder = databaseManager.getDao(Message.class).updateBuilder();
        try
        {
            Where<Message, Integer> where = builder.updateColumnValue("is_read", 1).where();
            where.eq("sender_id", senderID);
            where.and();
            where.or(where.eq("message_type", 7), where.eq("message_type", 18));
            builder.setWhere(where);
            databaseManager.update(Message.class, builder);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Runs only for types that isNoticeType accepts. The chained clauses form one OR: types 6 or
     * 12, or msgType itself, or 7 or 13. So msgType 6 marks only types 6, 7, 12 and 13 as read,
     * while any other notice type adds its own rows to that set.
     */
    public void markTypeReadForContext(Context context, int msgType)
    {
        if (MessageTypeRules.isNoticeType(msgType))
        {
            UpdateBuilder<Message, Integer> builder = databaseManager.getDao(Message.class).updateBuilder();
            try
            {
                Where<Message, Integer> where = builder.updateColumnValue("is_read", 1).where();
                where.or(where.eq("message_type", 6), where.eq("message_type", 12));
                where.or();
                where.eq("message_type", msgType);
                where.or().in("message_type", 7, 13);
                builder.setWhere(where);
                databaseManager.update(Message.class, builder);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        
    }
    
    /**
     * Marks every message of msgType as read, with no role or type check.
     */
    public void markTypeReadInternal(Context context, int msgType)
    {
        UpdateBuilder<Message, Integer> builder = databaseManager.getDao(Message.class).updateBuilder();
        try
        {
            Where<Message, Integer> where = builder.updateColumnValue("is_read", 1).where();
            where.eq("message_type", msgType);
            builder.setWhere(where);
            databaseManager.update(Message.class, builder);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Marks as read every row that carries this message_id; errors are only printed.
     */
    public void markMessageRead(String id)
    {
        UpdateBuilder<Message, Integer> builder = databaseManager.getDao(Message.class).updateBuilder();
        try
        {
            Where<Message, Integer> where = builder.updateColumnValue("is_read", 1).where();
            where.eq("message_id", id);
            builder.setWhere(where);
            databaseManager.update(Message.class, builder);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes type 7 and 18 messages from one sender, but only when isSenderScopedType accepts
     * msgType. Returns the deleted count, or -1 when the type is rejected or the delete throws.
     */
    private int deleteMessagesBySender(String senderID, int msgType)
    {
        int delete = -1;
        try
        {
            if (MessageTypeRules.isSenderScopedType(msgType))
            {
                DeleteBuilder<Message, Integer> deleteBuilder = databaseManager.getDao(Message.class).deleteBuilder();
                Where<Message, Integer> where = deleteBuilder.where();
                where.eq("sender_id", senderID);
                where.and();
                where.or(where.eq("message_type", 7), where.eq("message_type", 18));
                delete = databaseManager.delete(Message.class, deleteBuilder);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return delete;
    }
    
    /**
     * Sets is_sign to 1 for the message id. Returns true only if at least one row changed, and
     * false when nothing matched or the SQL failed.
     */
    public boolean markSigned(Context context, String messageID)
    {
        boolean isSuccess = true;
        UpdateBuilder<Message, Integer> builder = databaseManager.getDao(Message.class).updateBuilder();
        try
        {
            Where<Message, Integer> where = builder.updateColumnValue("is_sign", 1).where();
            where.eq("message_id", messageID);
            builder.setWhere(where);
            isSuccess = databaseManager.update(Message.class, builder) > 0;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            isSuccess = false;
        }
        
        return isSuccess;
    }
    
    /**
     * Works on the homework_signed_list table. For a non-empty id it runs a count query filtered
     * by that id and maps the returned rows through toSignedItems. When one item's message_id()
     * equals the id, it deletes all rows for that id and returns 1. Any other outcome, including
     * an empty id or an exception, returns 0.
     */
    private int removeSignedRecord(Context context, String messageID)
    {
        int isSuccess = 0;
        if (!TextUtils.isEmpty(messageID))
        {
            String sql = "select count(*) as n from " + "homework_signed_list" + " where " + "message_id" + "='" + escapeSql(messageID) + "' order by id desc";
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            List<ArrayMap> list = databaseHelper.sqlQueryObjectList(sql);
            try
            {
                List<SignedItem> signedList = toSignedItems(list);
                
                if (signedList != null && signedList.size() > 0)
                {
                    for (SignedItem item : signedList)
                    {
                        if (item.message_id().equals(messageID))
                        {
                            DatabaseHelper helper = DatabaseHelper.getInstance(context);
                            helper.sqlExecSQL("delete from homework_signed_list where message_id='" + escapeSql(messageID) + "'");
                            isSuccess = 1;
                            break;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }
    
    /**
     * Copies the message_id value of each row map into a new SignedItem. Exceptions are printed
     * and then rethrown, so the catch block in removeSignedRecord handles them.
     */
    private List<SignedItem> toSignedItems(List<ArrayMap> list)
    {
        List<SignedItem> signedItems = new ArrayList<SignedItem>();
        try
        {
            for (ArrayMap map : list)
            {
                SignedItem item = new SignedItem();
                item.setMessageId((String) map.get("message_id"));
                signedItems.add(item);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        return signedItems;
    }
    
    /**
     * Makes a synthetic row for the fixed entries. The ids, created_at and group_id are set to
     * "-1" and receiver_type to -1, so none of these fields is null; buildFixedEntries then
     * overwrites message_id and sets the type.
     */
    private Message createPlaceholderMessage(String content)
    {
        Message message = new Message();
        message.message_id = "-1";
        message.content = content;
        message.sender_id = "-1";
        message.receiver_type = -1;
        message.created_at = "-1";
        message.group_id = "-1";
        return message;
    }
    
    private long countSchoolNumberUnread(String senderId, int type)
    {
        long count = 0;
        
        return count;
    }
    
    /**
     * Total unread count for the current role. Each branch counts unread rows among that role's
     * message types and adds the NoticeCounter count. Teachers, and users who are neither teacher
     * nor student, also add the ApprovalCounter count for 8; the student list includes type 20 and
     * adds no approval count. noticeCount is computed before the try block, so a failure there is
     * not caught here.
     */
    public long countUnreadAll()
    {
        User user = ProcessUtil.getUser(UxinApplication.getContext());
        long noticeCount = new NoticeCounter().countUnread(UxinApplication.getContext());
        QueryBuilder<Message, Integer> queryBuilder = this.databaseManager.queryBuilder(Message.class);
        long totalCount = 0;
        
        try
        {
            Where<Message, Integer> where = queryBuilder.where();
            if (user.isTeacher())
            {
                where.and(where.eq("is_read", 0),
                    where.or(where.eq("message_type", 1), where.eq("message_type", 6),
                        where.eq("message_type", 12), where.eq("message_type", 13),
                        where.eq("message_type", 7), where.eq("message_type", 18),
                        where.eq("message_type", 2), where.eq("message_type", 3),
                        where.eq("message_type", 4)));
                long homeworkCount = new ApprovalCounter().countUnread(8);
                // The counts are simply summed: for example 3 unread rows, 2 from NoticeCounter
                // and 1 approval give 6.
                totalCount = queryBuilder.countOf() + noticeCount + homeworkCount;
            }
            else if (user.isStudent())
            {
                where.and(where.eq("is_read", 0),
                    where.or(where.eq("message_type", 1), where.eq("message_type", 6),
                        where.eq("message_type", 12), where.eq("message_type", 13),
                        where.eq("message_type", 7), where.eq("message_type", 18),
                        where.eq("message_type", 20), where.eq("message_type", 2),
                        where.eq("message_type", 3), where.eq("message_type", 4)));
                totalCount = queryBuilder.countOf() + noticeCount;
            }
            else
            {
                where.and(where.eq("is_read", 0),
                    where.or(where.eq("message_type", 1), where.eq("message_type", 6),
                        where.eq("message_type", 12), where.eq("message_type", 13),
                        where.eq("message_type", 7), where.eq("message_type", 18),
                        where.eq("message_type", 13), where.eq("message_type", 2),
                        where.eq("message_type", 3), where.eq("message_type", 4)));
                // An exception inside the try block leaves totalCount at 0, because it is assigned
                // only after every part has been computed.
                totalCount = queryBuilder.countOf() + (noticeCount + new ApprovalCounter().countUnread(8));
            }
        }
        catch (Exception e)
        {}
        return totalCount;
    }
    
    /**
     * Unread count for one conversation-list entry, chosen by the entry's type. Types 1 to 4 count
     * the entry's chat, and types 5, 11 and 20 count unread rows of that single type. Types 6, 7,
     * 8, 12, 13 and 18 all share one count over types 6, 7, 12 and 13, so a type 18 entry shows
     * the same number as a type 6 entry. Type 17 goes to countSchoolNumberUnread; any other type,
     * or a null message, gives 0.
     */
    public long countUnreadForMessage(Context context, Message message)
    {
        long count = 0;
        if (message != null)
        {
            int type = message.message_type;
            switch (type)
            {
                case 1:
                case 2:
                case 3:
                case 4:
                    count += countUnreadChatMessages(message);
                    break;
                case 5:
                case 20:
                    count += countUnreadOfType(type);
                    break;
                case 6:
                    count += countUnreadNotificationTypes();
                    break;
                case 7:
                    count += countUnreadNotificationTypes();
                    break;
                case 8:
                    count += countUnreadNotificationTypes();
                    break;
                case 11:
                    count += countUnreadOfType(type);
                    break;
                case 12:
                    count += countUnreadNotificationTypes();
                    break;
                case 13:
                    count += countUnreadNotificationTypes();
                    break;
                case 17:
                    count += countSchoolNumberUnread(message.sender_id, type);
                    break;
                case 18:
                    count += countUnreadNotificationTypes();
                    break;
                
                default:
                    break;
            }
        }
        return count;
    }
    
    /**
     * Counts unread chat rows (types below 5) in the entry's conversation: the group when
     * isGroupChat is true, otherwise messages with no group between the entry's sender and
     * receiver in either direction. Example: for a message from A to B, unread A->B and B->A rows
     * both count. Returns 0 on a SQL error.
     */
    private long countUnreadChatMessages(Message message)
    {
        long count = 0;
        QueryBuilder<Message, Integer> builder = databaseManager.queryBuilder(Message.class);
        Where<Message, Integer> where = builder.where();
        try
        {
            where.eq("is_read", 0);
            where.and();
            if (message.isGroupChat())
            {
                where.eq("group_id", message.group_id);
            }
            else
            {
                where.and(where.isNull("group_id"),
                    where.or(
                        where.eq("sender_id", message.sender_id).and()
                            .eq("receiver_id", message.receiver_id), where.eq("receiver_id", message.sender_id).and()
                            .eq("sender_id", message.receiver_id)));
            }
            where.and();
            where.lt("message_type", 5);
            count = builder.countOf();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }
    
    /**
     * Counts unread type 7 and 18 rows from the message's sender; returns 0 on a SQL error.
     */
    private long countUnreadFromSender(Message message)
    {
        long count = 0;
        QueryBuilder<Message, Integer> builder = databaseManager.queryBuilder(Message.class);
        try
        {
            Where<Message, Integer> where = builder.where();
            where.or(where.eq("message_type", 7), where.eq("message_type", 18));
            where.and();
            where.eq("is_read", 0);
            where.and();
            where.eq("sender_id", message.sender_id);
            count = builder.countOf();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }
    
    /**
     * Counts unread rows of types 6 and 12 only; returns 0 on a SQL error.
     */
    private long countUnreadNoticeTypes()
    {
        long count = 0;
        QueryBuilder<Message, Integer> builder = databaseManager.queryBuilder(Message.class);
        try
        {
            Where<Message, Integer> where = builder.where();
            where.or(where.eq("message_type", 6), where.eq("message_type", 12));
            where.and();
            where.eq("is_read", 0);
            count = builder.countOf();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }
    
    /**
     * Counts unread rows of types 6, 7, 12 and 13. countUnreadForMessage returns this shared count
     * for every notice-like entry. Returns 0 on a SQL error.
     */
    private long countUnreadNotificationTypes()
    {
        long count = 0;
        QueryBuilder<Message, Integer> builder = databaseManager.queryBuilder(Message.class);
        try
        {
            Where<Message, Integer> where = builder.where();
            where.or(where.eq("message_type", 6), where.eq("message_type", 7),
                where.eq("message_type", 12), where.eq("message_type", 13));
            where.and();
            where.eq("is_read", 0);
            count = builder.countOf();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }
    
    /**
     * Counts unread rows of one type. Here the QueryBuilder is named where and its Where clause is
     * named builder, so countOf is called on where.
     */
    public long countUnreadOfType(int messageType)
    {
        long count = 0;
        QueryBuilder<Message, Integer> where = databaseManager.queryBuilder(Message.class);
        try
        {
            Where<Message, Integer> builder = where.where();
            builder.eq("is_read", 0);
            builder.and();
            builder.eq("message_type", messageType);
            count = where.countOf();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }
    
    /**
     * Counts unread rows of types 5 and 11 together; returns 0 on a SQL error.
     */
    public long countUnreadNotices()
    {
        long count = 0;
        QueryBuilder<Message, Integer> builder = databaseManager.queryBuilder(Message.class);
        try
        {
            Where<Message, Integer> where = builder.where();
            where.and(where.eq("is_read", 0),
                where.or(where.eq("message_type", 5), where.eq("message_type", 11)));
            count = builder.countOf();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }
    
    /**
     * Unread total by exclusion: unread rows of any type except 5, 8, 9, 10, 11, 16 and 18 (and,
     * for parents, also 20), plus the NoticeCounter count. A SQL error gives 0.
     */
    public long countUnreadTotal()
    {
        long countOfUnread = 0;
        User user = ProcessUtil.getUser(UxinApplication.getContext());
        QueryBuilder<Message, Integer> queryBuilder = databaseManager.queryBuilder(Message.class);
        try
        {
            Where<Message, Integer> where = queryBuilder.where();
            
            // The no-argument and() after each and(...) joins that type clause with the is_read
            // test added after the branch.
            if (user.isParent())
            {
                where.and(where.ne("message_type", 5), where.ne("message_type", 10),
                    where.ne("message_type", 9), where.ne("message_type", 18),
                    where.ne("message_type", 16), where.ne("message_type", 8),
                    where.ne("message_type", 20), where.ne("message_type", 11));
                where.and();
            }
            else
            {
                where.and(where.ne("message_type", 5), where.ne("message_type", 10),
                    where.ne("message_type", 9), where.ne("message_type", 18),
                    where.ne("message_type", 16), where.ne("message_type", 8),
                    where.ne("message_type", 11));
                where.and();
            }
            where.eq("is_read", 0);
            
            QueryBuilder<SnSendmessagelog, Integer> condition = databaseManager.queryBuilder(SnSendmessagelog.class);
            Where<SnSendmessagelog, Integer> where2 = condition.where();
            where2.eq("isRead", "0");
            
            NoticeCounter counter = new NoticeCounter();
            long noticeConst = counter.countUnread(UxinApplication.getContext());
            // The row count and the NoticeCounter count are summed; for example 4 unread rows and
            // 1 notice give 5.
            countOfUnread = queryBuilder.countOf() + noticeConst;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            countOfUnread = 0;
        }
        return countOfUnread;
    }
    
    /**
     * Marks every row of types 6, 7, 12 and 13 as read. This is the same set that
     * countUnreadNotificationTypes counts.
     */
    public void markTypesRead(int msgType)
    {
        UpdateBuilder<Message, Integer> builder = databaseManager.getDao(Message.class).updateBuilder();
        try
        {
            Where<Message, Integer> where = builder.updateColumnValue("is_read", 1).where();
            where.or(where.eq("message_type", 6), where.eq("message_type", 7),
                where.eq("message_type", 12), where.eq("message_type", 13));
            builder.setWhere(where);
            databaseManager.update(Message.class, builder);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Sets is_read_static, a flag separate from is_read, for the message id; is_read is left
     * unchanged.
     */
    public void markStaticRead(Context context, String messageID)
    {
        UpdateBuilder<Message, Integer> builder = databaseManager.getDao(Message.class).updateBuilder();
        try
        {
            Where<Message, Integer> where = builder.updateColumnValue("is_read_static", 1).where();
            where.eq("message_id", messageID);
            builder.setWhere(where);
            databaseManager.update(Message.class, builder);
        }
        catch (SQLException e)
        {
            
            e.printStackTrace();
        }
    }
    
    /**
     * Marks every message of the type as read; errors are only printed.
     */
    public void markMessagesOfTypeRead(int messageType)
    {
        UpdateBuilder<Message, Integer> builder = databaseManager.getDao(Message.class).updateBuilder();
        try
        {
            Where<Message, Integer> where = builder.updateColumnValue("is_read", 1).where();
            where.eq("message_type", messageType);
            builder.setWhere(where);
            databaseManager.update(Message.class, builder);
        }
        catch (SQLException e)
        {
            
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes the whole chat conversation (types below 5) for the entry: the group when
     * isGroupChat is true, otherwise rows between its sender and receiver in either direction.
     * Runs only when isChatType accepts the type; returns -1 when it does not or on a SQL error.
     */
    private int deleteChatMessages(Message message)
    {
        int delete = -1;
        try
        {
            if (MessageTypeRules.isChatType(message.message_type))
            {
                DeleteBuilder<Message, Integer> deleteBuilder = databaseManager.getDao(Message.class).deleteBuilder();
                Where<Message, Integer> where = deleteBuilder.where();
                if (message.isGroupChat())
                {
                    where.eq("group_id", message.group_id);
                }
                else
                {
                    where.or(where.eq("sender_id", message.sender_id).and().eq("receiver_id", message.receiver_id),
                        where.eq("receiver_id", message.sender_id).and().eq("sender_id", message.receiver_id));
                }
                where.and();
                where.lt("message_type", 5);
                delete = databaseManager.delete(Message.class, deleteBuilder);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return delete;
    }
    
    /**
     * Deletes all rows of types 6, 7, 12, 13 and 18 in one statement; returns -1 on any exception.
     */
    private int deleteNoticeMessageTypes()
    {
        int delete = -1;
        try
        {
            DeleteBuilder<Message, Integer> deleteBuilder = databaseManager.getDao(Message.class).deleteBuilder();
            Where<Message, Integer> where = deleteBuilder.where();
            where.or(where.eq("message_type", 6), where.eq("message_type", 7),
                where.eq("message_type", 12), where.eq("message_type", 13),
                where.eq("message_type", 18));
            delete = databaseManager.delete(Message.class, deleteBuilder);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return delete;
    }
    
    /**
     * Deletes every row of one type; returns -1 on any exception.
     */
    private int deleteMessagesByType(int msg_type)
    {
        int delete = -1;
        try
        {
            DeleteBuilder<Message, Integer> deleteBuilder = databaseManager.getDao(Message.class).deleteBuilder();
            Where<Message, Integer> where = deleteBuilder.where();
            where.eq("message_type", msg_type);
            delete = databaseManager.delete(Message.class, deleteBuilder);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return delete;
    }
    
    /**
     * Deletes the messages behind a conversation-list entry, chosen by its type. Returns 0 when
     * nothing was tried (a null entry or type 0), -1 for an unhandled type or a failed delete, and
     * otherwise the deleted count. Types 1 to 4 remove the conversation, types 5, 11 and 20 remove
     * that type, and types 6, 7, 12, 13 and 18 each remove the whole notice set; deleting a type 7
     * entry therefore also deletes type 6, 12, 13 and 18 rows.
     */
    public int deleteByMessageType(Message recentMessage)
    {
        int delete = 0;
        if (recentMessage != null)
        {
            int type = recentMessage.message_type;
            if (type != 0)
            {
                // Preset to -1 so that a type with no case below reports failure instead of 0.
                delete = -1;
                switch (type)
                {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        delete = deleteChatMessages(recentMessage);
                        break;
                    case 5:
                    case 11:
                        delete = deleteMessagesByType(recentMessage.message_type);
                        break;
                    case 13:
                        delete = deleteNoticeMessageTypes();
                        break;
                    case 6:
                        delete = deleteNoticeMessageTypes();
                        break;
                    case 7:
                        delete = deleteNoticeMessageTypes();
                        break;
                    case 12:
                        delete = deleteNoticeMessageTypes();
                        break;
                    case 18:
                        delete = deleteNoticeMessageTypes();
                        break;
                    case 20:
                        delete = deleteMessagesByType(recentMessage.message_type);
                        break;
                    
                    default:
                        break;
                }
            }
        }
        return delete;
    }
    
    /**
     * Builds the fixed entries that head the conversation list, each marked isFixed with a
     * fix_type and placeholder fields; returns an empty list when no user is found. Every user
     * gets the school entry and students add the class circle. Users who are neither parent nor
     * teacher get the notice entry and the others get the grade entry. Teachers and parents each
     * get a leave entry with type 19. Example: a parent gets the school, grade and leave entries,
     * three in all.
     */
    private List<Message> buildFixedEntries()
    {
        List<Message> results = new ArrayList<>();
        Context context = UxinApplication.getContext();
        User user = ProcessUtil.getUser(context);
        if (user != null)
        {
            // 学校号固定入口
            Message schoolMessage = createPlaceholderMessage("学校号");
            schoolMessage.isFixed = true;
            schoolMessage.message_type = 17;
            schoolMessage.message_id = "17";
            schoolMessage.fix_type = "3";
            results.add(schoolMessage);
            // 学生独有的班级圈固定入口
            if (user.isStudent())
            {
                Message bjqMessage = createPlaceholderMessage("班级圈");
                bjqMessage.isFixed = true;
                bjqMessage.fix_type = "2";
                // Each message_id string here is built from the same number as the entry's type,
                // except the notice entry below, whose id is "6" while its type is 10.
                bjqMessage.message_id = StringUtil.getNotNullStr(Integer.valueOf(10016));
                bjqMessage.message_type = 10016;
                results.add(bjqMessage);
            }
            // 家长或老师还是显示为 成绩信息 其他为通知
            if (!user.isParent() && !user.isTeacher())
            {
                Message noticeMessage = createPlaceholderMessage("通知");
                noticeMessage.isFixed = true;
                noticeMessage.message_type = 10;
                noticeMessage.message_id = StringUtil.getNotNullStr(Integer.valueOf(6));
                noticeMessage.fix_type = "5";
                results.add(noticeMessage);
            }
            else
            {
                Message gradeMessage = createPlaceholderMessage("成绩信息");
                gradeMessage.isFixed = true;
                gradeMessage.message_type = 1008;
                gradeMessage.message_id = StringUtil.getNotNullStr(Integer.valueOf(1008));
                gradeMessage.fix_type = "4";
                results.add(gradeMessage);
            }
            if (user.isTeacher())
            {
                Message leaveMessage = createPlaceholderMessage("批假");
                leaveMessage.isFixed = true;
                leaveMessage.fix_type = "6";
                leaveMessage.message_id = StringUtil.getNotNullStr(Integer.valueOf(19));
                leaveMessage.message_type = 19;
                results.add(leaveMessage);
            }
            else if (user.isParent())
            {
                // 家长显示请假
                Message leaveMessage = createPlaceholderMessage("请假");
                leaveMessage.isFixed = true;
                leaveMessage.fix_type = "6";
                leaveMessage.message_id = StringUtil.getNotNullStr(Integer.valueOf(19));
                leaveMessage.message_type = 19;
                results.add(leaveMessage);
            }
        }
        return results;
    }
}
