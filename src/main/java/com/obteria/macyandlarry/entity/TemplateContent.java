/*
 * Holds one template; toString returns content unchanged, including null.
 */
package com.obteria.macyandlarry.entity;

/**
 * 日常表现的一条消息模板，列表中显示其内容。
 */
public class TemplateContent {

    private String content;

    @Override
    public String toString() {
        return content;
    }
}
