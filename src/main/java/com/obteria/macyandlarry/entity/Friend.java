package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 联系人（好友）。登录时查询到的关联帐号也用它表示：同一手机号下的多个帐号。
 */
public class Friend implements Serializable {

    private String userId;
    private String registerName;
    private String realName;
    private String mobile;
    private String student_number;
    /* 关联帐号的登录密码，只在本地保存 */
    private String pwd;

    public String getUserId() {
        return userId;
    }

    public String getRegisterName() {
        return registerName;
    }

    public String getRealName() {
        return realName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getStudent_number() {
        return student_number;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
