/*
 * Event carrying the new title text a web page asks for.
 */
package com.obteria.macyandlarry.business.event;

/**
 * 网页要求修改标题
 */
public class WebTitleBarEvent {

    public String title;
}
