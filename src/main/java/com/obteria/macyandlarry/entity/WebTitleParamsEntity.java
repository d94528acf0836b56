/*
 * Holds the title-bar settings passed when a page opens another page; rightItem stays null unless
 * it is set.
 */
package com.obteria.macyandlarry.entity;

/**
 * 网页打开新页面时传的标题栏参数
 */
public class WebTitleParamsEntity {

    public String title;
    public String url;
    /**
     * 为"1"时打开新页面后刷新当前页面
     */
    public String isNeedReloadThisPage;
    public RightItem rightItem;

    /**
     * 标题栏右侧按钮：有图片时显示图片，否则显示文字
     */
    public static class RightItem {
        public String ImageUrl;
        public String ItemTitle;
        public String ItemUrl;
    }
}
