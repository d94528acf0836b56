/*
 * Event carrying a web page's title bar settings as a raw JSON string.
 */
package com.obteria.macyandlarry.business.event;

/**
 * 网页要求修改标题栏，json为标题栏的设置
 */
public class TitleBarEvent {

    public String json;
}
