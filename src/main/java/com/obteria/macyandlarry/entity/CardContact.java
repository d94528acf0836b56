/*
 * Plain bean holding one card number's name and phone, read and written through getters and
 * setters.
 */
package com.obteria.macyandlarry.entity;

/**
 * 学生卡上的一个号码(通讯录、亲情号或紧急联系人)：姓名和手机号。
 */
public class CardContact {
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
