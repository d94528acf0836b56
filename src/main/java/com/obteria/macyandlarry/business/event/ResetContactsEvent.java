package com.obteria.macyandlarry.business.event;

/**
 * 需要重新拉取通讯录
 */
public class ResetContactsEvent {
}
