/*
 * One number entry built through setters alone; the class offers no getters, so its three fields
 * can only be set here.
 */
package com.obteria.macyandlarry.entity;

/**
 * 写到天波卡上的一个号码：联系人、手机号和快捷键(按键序号，从 "1" 起)。
 */
public class SetTelpoFamilyBean {
    private String contactName;
    private String mobile;
    private String pressKey;

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPressKey(String pressKey) {
        this.pressKey = pressKey;
    }
}
