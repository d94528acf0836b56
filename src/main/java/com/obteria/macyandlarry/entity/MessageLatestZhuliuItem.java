package com.obteria.macyandlarry.entity;

/**
 * The kind of one row of the conversation list: 1 a pinned top entry, 0 a conversation. Its text is the row's content.
 */
public class MessageLatestZhuliuItem {
    private int sectionPosition;
    private int type;
    private String text;

    public void setSectionPosition(int sectionPosition) {
        this.sectionPosition = sectionPosition;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }
}
