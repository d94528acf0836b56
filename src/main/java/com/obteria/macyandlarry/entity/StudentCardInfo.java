/*
 * Serializable record of the card bound to the current student, with a getter and a setter for
 * each field. Both card_type and cardProvider are kept as strings, and cardProvider is compared as
 * text.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 当前学生绑定的学生卡：卡号、卡类型("5" 为智能卡)、卡上的手机号和卡的服务商("5" 为天波)。
 */
public class StudentCardInfo implements Serializable {
    private String card_no;
    private String card_type;
    private String mobile;
    private String cardProvider;

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCardProvider() {
        return cardProvider;
    }

    public void setCardProvider(String cardProvider) {
        this.cardProvider = cardProvider;
    }

    /** 天波(Telpo)的卡：由天波平台(TelpoApi)管理，其余的卡走学生卡平台(StudentCardApi) */
    public boolean isTianBoECard() {
        // Calling equals on the literal keeps a null cardProvider from throwing; null simply
        // counts as a different provider.
        return "5".equals(cardProvider);
    }
}
