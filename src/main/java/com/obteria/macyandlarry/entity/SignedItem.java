package com.obteria.macyandlarry.entity;

/**
 * A row of homework_signed_list: a message that was signed.
 */
public class SignedItem {
    private String messageId;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String message_id() {
        return messageId;
    }
}
