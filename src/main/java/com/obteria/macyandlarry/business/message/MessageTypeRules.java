package com.obteria.macyandlarry.business.message;

/**
 * What the message_type numbers mean for the message store.
 */
public class MessageTypeRules {

    /** One-to-one and group chat: text 1, picture 2, voice 3, file 4 (all types below 5). */
    public static boolean isChatType(int type) {
        return type >= 1 && type <= 4;
    }

    /** The notices that one read marks together: 6, 7, 12 and 13. */
    public static boolean isNoticeType(int type) {
        return type == 6 || type == 7 || type == 12 || type == 13;
    }

    /**
     * School-number (学校号, 17) messages, kept per sender: they arrive as types 7 and 18 and are
     * listed and deleted by sender_id.
     */
    public static boolean isSenderScopedType(int type) {
        return type == 17 || type == 7 || type == 18;
    }

    /** School-number messages (17, 18) name their school number in message_source. */
    public static boolean isSourcedType(Integer type) {
        return type != null && (type == 17 || type == 18);
    }

    /**
     * The conversation list's fixed 成绩信息 entry (1008): it opens the teaching platform's grades page rather than a
     * chat.
     */
    public static String getTeachingType() {
        return "1008";
    }

    /**
     * The conversation list's fixed entries (school numbers 17, notices 10, leave 19, grades 1008, class circle
     * 10016) stay: they can't be deleted.
     */
    public boolean isDeleteDisabled(int type) {
        return type == 17 || type == 10 || type == 19 || type == 1008 || type == 10016;
    }

    /** The name of a message type, as a notification title; "优教通" for types without one. */
    public static String getTypeName(int type) {
        switch (type) {
            case 5:
                return "教学推荐";
            case 6:
            case 7:
            case 12:
            case 13:
                return "提醒";
            case 8:
                return "请假";
            case 9:
                return "作业";
            case 10:
                return "通知";
            case 11:
                return "老师推荐";
            case 14:
                return "学生考勤";
            case 17:
            case 18:
                return "学校号";
            case 20:
                return "评价";
            default:
                return "优教通";
        }
    }}
