package com.obteria.macyandlarry.business.event;

/**
 * 打开新的同步学习页面前通知已打开的同步学习页面
 */
public class SyncLearnEvent {
}
