/*
 * Advertising row that ORMLite maps to the advertising table; the database generates id on insert,
 * and the getters give the title, image address and page to open.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 应用页轮播的一条广告，缓存在本地表 advertising(AdvertisingDao)。
 */
@DatabaseTable(tableName = "advertising")
public class AdertisingItem {

    /**
     * Integer, so it can stay null until the database assigns the id.
     */
    @DatabaseField(generatedId = true)
    public Integer id;
    @DatabaseField
    private String title;
    /** 广告图片的地址 */
    @DatabaseField
    private String pic_url;
    /** 点开广告打开的页面 */
    @DatabaseField
    public String content_url;

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return pic_url;
    }

    public String getContentUrl() {
        return content_url;
    }
}
