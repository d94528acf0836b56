package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 应用消息内容中的附件说明(消息 content 里的 JSON)。没有调用方读取其中的字段。
 */
public class ContentDetail implements Serializable {
}
