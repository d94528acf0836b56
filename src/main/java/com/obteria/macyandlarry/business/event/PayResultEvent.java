/*
 * Event naming the page that started a payment, with its result code.
 */
package com.obteria.macyandlarry.business.event;

/**
 * 支付结果：pageId为发起支付的页面，resultCode为0表示支付成功
 */
public class PayResultEvent {

    public long pageId;
    public int resultCode;
}
