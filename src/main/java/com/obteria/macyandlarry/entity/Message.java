package com.obteria.macyandlarry.entity;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obteria.macyandlarry.util.StringUtil;

import java.io.Serializable;

/**
 * A message of the local store (chat, notice, school-number and other pushed types), kept by
 * MessageDao in the table MESSAGE. ORMLite uses the field names as column names.
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = Message.TABLE_NAME)
public class Message implements Serializable, Comparable<Message> {
    public static final String TABLE_NAME = "message";

    /**
     * Filled by the database on insert and null until then.
     */
    @DatabaseField(generatedId = true)
    public Integer id;
    @DatabaseField(canBeNull = false)
    public String message_id;
    @DatabaseField
    public String content;
    @DatabaseField
    public String created_at;
    @DatabaseField
    public String sender_id;
    @DatabaseField
    public String receiver_id;
    @DatabaseField
    public String group_id; // 群组消息, 此值不为空
    @DatabaseField(canBeNull = false)
    public Integer message_type;
    @DatabaseField
    public String audio_path;
    @DatabaseField(defaultValue = "0")
    public Integer is_come;
    @DatabaseField(defaultValue = "0")
    public Integer is_read;
    @DatabaseField(defaultValue = "0")
    public Integer is_read_static;
    @DatabaseField(defaultValue = "0")
    public Integer is_sign;
    @DatabaseField(defaultValue = "0")
    public Integer is_all_read;
    @DatabaseField(defaultValue = "0")
    public Integer send_state;
    @DatabaseField
    public String source_image_url;
    @DatabaseField
    public String thumb_image_url;
    @DatabaseField
    public String select_info;
    @DatabaseField
    public String audio_length;
    @DatabaseField(defaultValue = "0")
    public Integer receiver_type;

    /** A fixed entry of the conversation list (not stored). */
    public boolean isFixed;

    public String fix_type;

    /**
     * Newest first: created_at is compared as text, so it needs a format that orders as text.
     * A missing created_at sorts last.
     */
    @Override
    public int compareTo(Message another) {
        return StringUtil.getNotNullStr(another.created_at).compareTo(StringUtil.getNotNullStr(created_at));
    }

    /**
     * An empty string counts as no group, the same as null.
     */
    public boolean isGroupChat() {
        return !TextUtils.isEmpty(group_id);
    }
}
