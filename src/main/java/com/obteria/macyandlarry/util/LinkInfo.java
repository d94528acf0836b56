/*
 * An immutable pair of a tab title and its URL; only the URL is read back.
 */
package com.obteria.macyandlarry.util;

/**
 * 选项卡的标题和地址
 */
public class LinkInfo {

    private final String title;
    private final String url;

    public LinkInfo(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
