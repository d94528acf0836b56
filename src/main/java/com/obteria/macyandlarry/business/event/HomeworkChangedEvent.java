package com.obteria.macyandlarry.business.event;

/**
 * 作业列表已重新加载(EventBus 2)。
 */
public class HomeworkChangedEvent {
}
