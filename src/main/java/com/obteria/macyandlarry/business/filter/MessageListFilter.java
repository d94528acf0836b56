/*
 * Finished-id filter whose state is stored under the preference key message_list_finished.
 */
package com.obteria.macyandlarry.business.filter;

/**
 * 消息作业列表的过滤
 */
public class MessageListFilter extends FinishedIdFilter {

    public MessageListFilter() {
        super("message_list_finished");
    }
}
