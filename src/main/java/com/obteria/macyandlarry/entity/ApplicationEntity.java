package com.obteria.macyandlarry.entity;

/**
 * 标记接口：应用保存的实体(如存入本地库的消息)。
 */
public interface ApplicationEntity {
}
