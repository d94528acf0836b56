package com.obteria.macyandlarry.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
    /** Where the message comes from: "1" one-to-one, "2" group; for sourced types the source's name. */
    @DatabaseField
    public String message_source;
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

    public String getMessage_id() {
        return message_id;
    }

    public Integer getMessage_type() {
        return message_type;
    }

    public String getMessage_source() {
        return message_source;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getThumb_image_url() {
        return thumb_image_url;
    }

    public String getSource_image_url() {
        return source_image_url;
    }

    /**
     * The text a chat message shows (and copies): the content of a text message (type 1); "" for pictures, voice
     * and files.
     */
    public String parseContent() {
        return message_type != null && message_type == 1 ? StringUtil.getNotNullStr(content) : "";
    }

    public String getSender_id() {
        return sender_id;
    }

    /**
     * The attachments a notice carries: the "url" array of the JSON object in content. Null when content holds
     * none.
     */
    public java.util.List<AttachDescription> getAttach_list() {
        try {
            JsonElement element = new JsonParser().parse(content);
            if (element.isJsonObject() && element.getAsJsonObject().has("url")) {
                return new Gson().fromJson(element.getAsJsonObject().get("url"),
                        new com.google.gson.reflect.TypeToken<java.util.List<AttachDescription>>() {
                        }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The short text of a notification: a label for a picture (2), voice (3) or file (4), a reminder's (6, 7, 12, 13)
     * or an assessment's (20) text, the title of the item a pushed message carries, else the content as stored.
     */
    public String parseNotifyContent() {
        int type = message_type == null ? 0 : message_type;
        switch (type) {
            case 2:
                return "图片";
            case 3:
                return "音频";
            case 4:
                return "文件";
            case 6:
            case 7:
            case 12:
            case 13:
            case 20:
                // 评价: the "content" of the nested "json_text" (itself JSON), else (and 提醒) the top-level "content"
                try {
                    JsonObject json = new JsonParser().parse(content).getAsJsonObject();
                    if (json.has("json_text")) {
                        json = new JsonParser().parse(json.get("json_text").getAsString()).getAsJsonObject();
                    }
                    return json.get("content").getAsString();
                } catch (Exception e) {
                    return StringUtil.getNotNullStr(content);
                }
            default:
                Detail detail = type >= 5 ? getDetail() : null;
                if (detail != null && !TextUtils.isEmpty(detail.getTitle())) {
                    return detail.getTitle();
                }
                return StringUtil.getNotNullStr(content);
        }
    }
    /**
     * The item a pushed message carries (a recommended page and the like): the JSON object in content, or the
     * first of a JSON array. Null when content holds no such item.
     */
    public Detail getDetail() {
        try {
            JsonElement element = new JsonParser().parse(content);
            if (element.isJsonArray() && element.getAsJsonArray().size() > 0) {
                element = element.getAsJsonArray().get(0);
            }
            return element.isJsonObject() ? new Gson().fromJson(element, Detail.class) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 消息主体
     */
    public static class Detail implements Serializable {
        private String title;
        private String image_url;
        private String content_url;

        public String getTitle() {
            return title;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getContent_url() {
            return content_url;
        }
    }
}
