package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 消息发送时所选的接收范围(消息的 select_info 字段，JSON)。没有调用方读取其中的字段。
 */
public class SelectInfo implements Serializable {
}
