/*
 * An ORMLite-mapped message row stored in table message_telpo, plus Gson helpers that read the
 * JSON kept in the content column. No parsed result is stored in a column: each getter re-parses
 * content on every call. The exceptions are parseContent, which also stores the first Detail in
 * the in-memory detail field, and getContentDetail, which caches its result in contentDetail.
 * setAttach_list rewrites content in place, so later parses see the new "url" array. compareTo
 * orders messages by created_at, newest string first.
 */
package com.obteria.macyandlarry.entity;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obteria.macyandlarry.util.BeanUtils;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("serial")
@DatabaseTable(tableName = TelpoMessage.TABLE_NAME)
public class TelpoMessage implements ApplicationEntity, Serializable, Cloneable, Comparable {
    public static final String TABLE_NAME = "message_telpo";

    /**
     * Each value below equals the Java field name it matches, which ORMLite uses as the column
     * name when none is given.
     */
    public static final String ID = "id";
    public static final String MESSAGE_ID = "message_id";
    public static final String CREATED_AT = "created_at";
    public static final String SENDER_ID = "sender_id";
    public static final String RECEIVER_ID = "receiver_id";
    public static final String GROUP_ID = "group_id";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String IS_SIGN = "is_sign";
    public static final String IS_READ = "is_read";
    public static final String IS_COME = "is_come";
    public static final String IS_READ_STATIC = "is_read_static";
    public static final String IS_ALL_READ = "is_all_read";
    public static final String SEND_STATE = "send_state";
    public static final String RECEIVER_TYPE = "receiver_type";

    /**
     * The database assigns this on insert. getId unboxes it, so call getId only once the row has
     * an id.
     */
    @DatabaseField(generatedId = true)
    public Integer id;
    /**
     * Must be set before insert, because the column is declared not-null.
     */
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
    public String group_id; // 班级群组发送, 此值不为空
    /**
     * Also not-null in the table, and parseContent and parseNotifyContent unbox it, so it must be
     * set before either runs.
     */
    @DatabaseField(canBeNull = false)
    public Integer message_type;
    /**
     * The "0" defaults are part of the table definition; a freshly built object still holds null
     * in these fields.
     */
    @DatabaseField(defaultValue = "0")
    public Integer is_sign;
    @DatabaseField(defaultValue = "0")
    public Integer is_read;
    @DatabaseField(defaultValue = "0")
    public Integer is_come;
    @DatabaseField(defaultValue = "0")
    public Integer is_read_static;
    @DatabaseField(defaultValue = "0")
    public Integer is_all_read;
    @DatabaseField(defaultValue = "0")
    public Integer send_state;
    @DatabaseField(defaultValue = "0")
    public Integer receiver_type;
    @DatabaseField(defaultValue = "0")
    public Integer sender_type;
    @DatabaseField
    public String audio_path;
    @DatabaseField
    public String thumb_image_url;
    @DatabaseField
    public String source_image_url;
    @DatabaseField
    public String message_source;
    @DatabaseField
    public String audio_length;
    @DatabaseField
    public String select_info;
    public String receivers;

    public boolean isFixed;

    public String fix_type;


    /**
     * Filled as a side effect of parseContent, or through setDetail.
     */
    public Detail detail;

    public int subject;

    public Integer getIs_all_read() {
        return is_all_read;
    }

    public void setIs_all_read(Integer is_all_read) {
        this.is_all_read = is_all_read;
    }


    /**
     * Compares the other message's created_at to this one's, which reverses the natural string
     * order. If this is "b" and the other is "a", "a".compareTo("b") is negative, so this message
     * sorts first. A non-TelpoMessage compares as equal, and a null created_at on the other
     * message throws.
     */
    @Override
    public int compareTo(Object another) {
        int code = 0;
        if (another instanceof TelpoMessage) {
            code = ((TelpoMessage) another).created_at.compareTo(created_at);

        }
        return code;
    }

    public boolean isGroupChat(){
        return !TextUtils.isEmpty(group_id);
    }

    /**
     * Expects content to be a JSON object with a "url" array. An empty content returns null, as
     * does any failure such as non-object JSON or a missing "url" key. An empty array yields an
     * empty list.
     */
    public List<AttachDescription> getAttach_list() {
        ArrayList<AttachDescription> list = null;
        if (!TextUtils.isEmpty(this.content)) {
            try {
                list = new ArrayList<AttachDescription>();
                JsonParser parse = new JsonParser();
                JsonObject json = (JsonObject) parse.parse(this.content);
                JsonArray array = json.get("url").getAsJsonArray();
                TypeToken<List<AttachDescription>> list_type = new TypeToken<List<AttachDescription>>() {
                };
                list = (ArrayList<AttachDescription>) new Gson().fromJson(array, list_type.getType());
            } catch (Exception e) {
                list = null;
            }
        }

        return list;
    }

    /**
     * Reads the top-level "sub_type"; it returns 0 when content is empty, the key is missing, or
     * the value is not numeric.
     */
    public int getSubType() {
        int sub_type = 0;
        if (!TextUtils.isEmpty(this.content)) {
            try {
                JsonParser parse = new JsonParser();
                JsonObject json = (JsonObject) parse.parse(this.content);
                sub_type = json.get("sub_type").getAsInt();
            } catch (Exception e) {
            }
        }

        return sub_type;
    }

    /**
     * Returns "" on empty content, a missing "remindid" key or any parse failure.
     */
    public String getRemindid() {
        String remindid = "";
        if (!TextUtils.isEmpty(this.content)) {
            try {
                JsonParser parse = new JsonParser();
                JsonObject json = (JsonObject) parse.parse(this.content);
                remindid = json.get("remindid").getAsString();
            } catch (Exception e) {
                remindid = "";
            }
        }
        return remindid;
    }


    /**
     * Parses content into a generic map, replaces only its "url" entry with the given list, and
     * writes the map back to content, so the other keys survive. Gson reads untyped numbers into
     * such a map as Double. When content is empty nothing is written and the list is dropped; on a
     * parse failure content is left unchanged.
     */
    public void setAttach_list(List<AttachDescription> list) {
        if (!TextUtils.isEmpty(this.content)) {
            try {
                Gson gson = new Gson();
                Map<String, Object> map = new ArrayMap<>();
                JsonParser parse = new JsonParser();
                JsonElement json = parse.parse(this.content);
                map = gson.fromJson(json, map.getClass());
                map.put("url", list);
                this.content = GsonUtil.toJson(map);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * The setter takes raw JSON while this getter parses it each call; a DataParseError from
     * GsonUtil gives null.
     */
    public SelectInfo getSelect_info() {
        try {
            return GsonUtil.fromJson(this.select_info, SelectInfo.class);
        } catch (DataParseError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unboxing the Integer id throws if the row has not been inserted yet.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public Integer getMessage_type() {
        return message_type;
    }

    public void setMessage_type(Integer message_type) {
        this.message_type = message_type;
    }

    public String getAudio_path() {
        return audio_path;
    }

    public void setAudio_path(String audio_path) {
        this.audio_path = audio_path;
    }

    public String getSource_image_url() {
        return source_image_url;
    }

    public void setSource_image_url(String source_image_url) {
        this.source_image_url = source_image_url;
    }

    public String getThumb_image_url() {
        return thumb_image_url;
    }

    public void setThumb_image_url(String thumb_image_url) {
        this.thumb_image_url = thumb_image_url;
    }

    public String getMessage_source() {
        return message_source;
    }

    public void setMessage_source(String message_source) {
        this.message_source = message_source;
    }

    public Integer getIs_sign() {
        return is_sign;
    }

    public void setIs_sign(Integer is_sign) {
        this.is_sign = is_sign;
    }

    public Integer getIs_come() {
        return is_come;
    }

    public void setIs_come(Integer is_come) {
        this.is_come = is_come;
    }

    public Integer getIs_read() {
        return is_read;
    }

    public void setIs_read(Integer is_read) {
        this.is_read = is_read;
    }

    public Integer getSend_state() {
        return send_state;
    }

    public void setSend_state(Integer send_state) {
        this.send_state = send_state;
    }

    public String getAudio_length() {
        return audio_length;
    }

    public void setAudio_length(String audio_length) {
        this.audio_length = audio_length;
    }

    public Integer getIs_read_static() {
        return is_read_static;
    }

    public void setIs_read_static(Integer is_read_static) {
        this.is_read_static = is_read_static;
    }

    public void setSelect_info(String select_info) {
        this.select_info = select_info;
    }

    public Integer getSender_type() {
        return sender_type;

    }

    public void setSender_type(Integer sender_type) {
        this.sender_type = sender_type;
    }

    public Integer getReceiver_type() {
        return receiver_type;
    }

    public void setReceiver_type(Integer receiver_type) {
        this.receiver_type = receiver_type;
    }


    public boolean isFixed() {
        return isFixed;
    }

    public void setIsFixed(boolean isFixed) {
        this.isFixed = isFixed;
    }

    public String getFix_type() {
        return fix_type;
    }

    public void setFix_type(String fix_type) {
        this.fix_type = fix_type;
    }


    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public Detail getDetail() {
        return detail;
    }

    /**
     * Accepts either one JSON object, wrapped into a one-element list, or an array of objects. Any
     * other JSON value, and any parse error, returns null, as does empty content.
     */
    public List<Detail> parseDetailList(){
        List<Detail> arr = null;
        if (TextUtils.isEmpty(this.content)) {
            return null;
        } else {
            try{
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(content);
                if (element.isJsonObject()) {
                    Type type = new TypeToken<Detail>() {
                    }.getType();
                    Detail detail = GsonUtil.fromJson(content, type);
                    arr = new ArrayList<Detail>();
                    arr.add(detail);
                } else if (element.isJsonArray()) {
                    Type type = new TypeToken<List<Detail>>() {
                    }.getType();
                    arr = GsonUtil.fromJson(content, type);
                }
            }catch (Exception e){
            }

        }
        return arr;
    }

    /**
     * For type 1 or any type of 5 and above, the first Detail is stored in this.detail. A
     * non-empty title then selects content_url, otherwise a non-empty subject selects the detail's
     * content, otherwise the raw content is kept. Example: type 6 with
     * {"title":"T","content_url":"u"} returns "u". Types 2 and 3 return "", and all remaining
     * types return the raw string.
     */
    public String parseContent() {
        String str_content = this.content;
        String parse_content = str_content;
        if (TextUtils.isEmpty(this.content)) {
            return str_content;
        }
        if (1 == this.message_type || 5 <= this.message_type) {
            try{
                List<Detail> detailList = parseDetailList();
                // Returning here leaves this.detail untouched from any earlier call.
                if (detailList == null || detailList.size() == 0) {
                    return str_content;
                }
                this.detail = detailList.get(0);
                if (!StringUtil.getNotNullStr(detail.getTitle()).equals("")) {
                    parse_content = detail.getContent_url();
                } else if (!StringUtil.getNotNullStr(detail.getSubject()).equals("")) {
                    parse_content = detail.getContent();
                }
            }catch (Exception e){
            }
        } else if (2 == this.message_type) {
            parse_content = "";
        } else if (3 == this.message_type) {
            parse_content = "";
        }

        
        return parse_content;
    }

    /**
     * Builds a short preview text per message_type: fixed labels for types 2, 3 and 4,
     * JSON-derived text for the listed groups, the raw content for 17, and "" for unlisted types
     * such as 14 or 15. Switching on a null message_type throws.
     */
    public String parseNotifyContent() {


        String parse_content = "";

        switch(this.message_type){
            case 1:
            case 5:
            case 11:
            case 12:
                parse_content = processCommonTypeContent("");
                break;
            case 2:
                parse_content = "图片";
                break;
            case 3:
                parse_content = "音频";
                break;
            case 4:
                parse_content = "日常表现";
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 16:
            case 18:
                parse_content = processNewTypeContent("");
                break;
            case 13:
                // Unlike types 1, 5, 11 and 12, the fallback here is the raw content. A detail
                // with an empty title and empty content, or an exception, gives the raw JSON
                // instead of "".
                parse_content = processCommonTypeContent(this.content);
                break;
            case 17:
                parse_content = this.content;
                break;
            default:
                break;
        }


        return parse_content;
    }

    /**
     * 处理新类型的内容
     */
    private String processNewTypeContent(String def_val){

        String content = def_val;

        try {
            if (!TextUtils.isEmpty(this.content)) {
                JsonParser parse = new JsonParser();
                JsonObject json = (JsonObject) parse.parse(this.content);
                if(json.has("content")){
                    content = json.get("content").getAsString();
                }
                if(TextUtils.isEmpty(content) && json.has("url")){
                    ArrayList<AttachDescription> list = new ArrayList<AttachDescription>();
                    JsonArray array = json.get("url").getAsJsonArray();
                    TypeToken<List<AttachDescription>> list_type = new TypeToken<List<AttachDescription>>() {
                    };
                    list = (ArrayList<AttachDescription>) new Gson().fromJson(array, list_type.getType());
                    if(BeanUtils.noEmptyList(list)){
                        AttachDescription attach = list.get(0);
                        if ("1001".equals(attach.type)) {
                            content = "图片";
                        } else if ("1002".equals(attach.type)) {
                            content = "音频";
                        } else if ("1003".equals(attach.type)) {
                            content = "附件";
                        }
                    }
                }
            }
        } catch (Exception e) {
        }


        return content;
    }

    /**
     * 处理通用的类型
     */
    private String processCommonTypeContent(String def_val){
        String content = def_val;
        try{
            List<Detail> detailList = parseDetailList();
            if(detailList != null && detailList.size() > 0){
                Detail detail = detailList.get(0);
                if (!TextUtils.isEmpty(detail.getTitle())) {
                    content = detail.getTitle();
                } else if (!TextUtils.isEmpty(detail.getContent())) {
                    content = detail.getContent();
                }
            }else{
                content = this.content;
            }
        }catch (Exception e){
        }

        return content;
    }

    /**
     * Object.clone copies fields shallowly, so the copy shares its detail and contentDetail
     * instances with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        TelpoMessage message = null;
        try {
            message = (TelpoMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return message;
    }


    /**
     * 消息主体类
     */
    public static class Detail implements Serializable, Cloneable {

        public String title;
        public String content;
        public String image_url;
        public String format;
        public String content_url;
        public String rcode;
        public String message;
        public String versionCode;
        public String versionText;
        public String subjectCode;//学科代码
        public String subjectText;//学科名称
        public int sourceType;
        public String studentId;
        private String item_id;
        private String batch_id;
        private String item_type;
        private String subject;


        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public String getContent_url() {
            return content_url;
        }

        public void setContent_url(String content_url) {
            this.content_url = content_url;
        }

        public String getRcode() {
            return rcode;
        }

        public void setRcode(String rcode) {
            this.rcode = rcode;
        }

        public String getStudentId() {
            return studentId;
        }

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }

        public int getSourceType() {
            return sourceType;
        }

        public void setSourceType(int sourceType) {
            this.sourceType = sourceType;
        }

        public String getBatch_id() {
            return batch_id;
        }

        public void setBatch_id(String batch_id) {
            this.batch_id = batch_id;
        }

        public String getItem_id() {
            return item_id;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }

        public String getItem_type() {
            return item_type;
        }

        public void setItem_type(String item_type) {
            this.item_type = item_type;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        /**
         * A shallow copy; apart from the int sourceType every field is an immutable String, so the
         * copy never shares mutable state.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            Object o = null;
            try {
                o = super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return o;
        }

        public String getSubjectCode() {
            return subjectCode;
        }

        public void setSubjectCode(String subjectCode) {
            this.subjectCode = subjectCode;
        }

        public String getSubjectText() {
            return subjectText;
        }

        public void setSubjectText(String subjectText) {
            this.subjectText = subjectText;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionText() {
            return versionText;
        }

        public void setVersionText(String versionText) {
            this.versionText = versionText;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Cache for getContentDetail. setContent does not clear it, so after changing content call
     * setContentDetail(null) to force a re-parse.
     */
    private ContentDetail contentDetail;

    public void setContentDetail(ContentDetail contentDetail){
        this.contentDetail = contentDetail;
    }

    /**
     * 解析content中的附件信息
     */
    public ContentDetail getContentDetail(){
        if(contentDetail != null){
            return contentDetail;
        }
        ContentDetail parse = null;
        try {
            if (!TextUtils.isEmpty(this.content)) {
                String appJson = this.content.trim();
                if(appJson.contains("json_text")){
                    JSONObject jsonObject = new JSONObject(appJson);
                    appJson = jsonObject.getString("json_text");
                }
                if(!TextUtils.isEmpty(appJson) &&appJson.contains("content")) {
                    if(appJson.startsWith("\"")) {
                        appJson = appJson.substring(1, appJson.length() - 1);
                        appJson = appJson.replace("\\", "");
                        appJson = URLDecoder.decode(appJson, "utf-8");
                    }
                    parse = new Gson().fromJson(appJson, new TypeToken<ContentDetail>(){}.getType());
                }
            }
        }catch (Exception e){
            LogUtil.e("getContentDetail error: " + e.getMessage());
        }
        this.contentDetail = parse;

        return parse;
    }


    /**
     * 解析附件名称
     */
    public String getAttachNameFromMessage() {
        String fileSrcName = "";
        try {
            if (!TextUtils.isEmpty(this.content)) {
                String appJson = this.content.trim();
                if (appJson.contains("json_text")) {
                    JSONObject jsonObject = new JSONObject(appJson);
                    JSONObject dataJson = jsonObject.optJSONObject("json_text");
                    if (dataJson != null && dataJson.has("file_src_name")) {
                        fileSrcName = dataJson.optString("file_src_name");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileSrcName;
    }
}
