package com.obteria.macyandlarry.entity;

/**
 * An entry of a chat message's long-press menu; its text is what the menu shows.
 */
public enum Action {
    COPY("复制"),
    DELETE("删除"),
    FORWARD("转发"),
    RESEND("重发");

    private final String text;

    Action(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
