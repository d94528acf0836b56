package com.obteria.macyandlarry.entity;

/**
 * A menu entry: its text (shown through toString) and its icon. The id is the entry's place in its menu.
 */
public class BaseItem {

    private final String text;
    private final int drawable;

    public BaseItem(int id, String text, int drawable) {
        this.text = text;
        this.drawable = drawable;
    }

    public int getDrawable() {
        return drawable;
    }

    @Override
    public String toString() {
        return text;
    }
}
