/*
 * Outgoing short message, filled through setters only. imeis is an array, so one message can
 * target several devices at once.
 */
package com.obteria.macyandlarry.entity;

/**
 * 发到天波卡(设备)上的短消息：设备号、发送人号码、与孩子的关系(称呼)和内容。
 */
public class TelpoDeviceMessage {
    private String[] imeis;
    private String senderNumber;
    private String relationShip;
    private String smsContent;

    public void setImeis(String[] imeis) {
        this.imeis = imeis;
    }

    public void setSenderNumber(String senderNumber) {
        this.senderNumber = senderNumber;
    }

    public void setRelationShip(String relationShip) {
        this.relationShip = relationShip;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }
}
