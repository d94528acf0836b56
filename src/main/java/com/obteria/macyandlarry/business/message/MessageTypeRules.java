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
}
