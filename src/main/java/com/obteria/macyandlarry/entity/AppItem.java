/*
 * A fixed type, title and icon for one app tile, plus a "new" badge flag that starts false and is
 * changed only by setIsNew.
 */
package com.obteria.macyandlarry.entity;

/**
 * 应用页上的一个应用：类型(打开方式)、名称、图标和“新”角标。
 */
public class AppItem {

    private final int type;
    private final String title;
    private final int icon;
    private boolean isNew;

    public AppItem(int type, String title, int icon) {
        this.type = type;
        this.title = title;
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }
}
