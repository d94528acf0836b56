/*
 * ORMLite row for one favourite. The id is generated on insert, and every other column is filled
 * through the setters before the row is saved.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A favourite kept on the device (table favorites): data holds the item as JSON, message_json the message it came in.
 */
@DatabaseTable(tableName = Favorites.TABLE_NAME)
public class Favorites {
    /**
     * The table and column names are kept as constants so queries can use the same strings as the
     * mapping.
     */
    public static final String TABLE_NAME = "favorites";
    public static final String DATA = "data";

    /**
     * Null until the row is inserted, when the database fills it in.
     */
    @DatabaseField(generatedId = true)
    public Integer id;
    @DatabaseField
    private int appType;
    @DatabaseField
    private String title;
    @DatabaseField
    private String icon;
    /**
     * The column is named by DATA, so a query on the item's JSON should use that constant.
     */
    @DatabaseField(columnName = DATA)
    private String data;
    @DatabaseField
    public String message_json;
    @DatabaseField
    private String createTime;
    @DatabaseField
    private String originalTime;

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setOriginalTime(String originalTime) {
        this.originalTime = originalTime;
    }
}
