/*
 * ORMLite row of table t_friend, keyed by userId. The same class also holds the linked accounts
 * found at login. isParent and isStudent compare type with the role codes from Init. pwd is kept
 * out of storage.
 */
package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 联系人（好友）。登录时查询到的关联帐号也用它表示：同一手机号下的多个帐号。
 * 本地通讯录的联系人保存在表 t_friend。
 */
@DatabaseTable(tableName = "t_friend")
public class Friend implements Serializable {

    /**
     * userId is the table's id, so no two rows share it.
     */
    @DatabaseField(id = true)
    private String userId;
    @DatabaseField
    private String registerName;
    @DatabaseField
    private String realName;
    @DatabaseField
    private String mobile;
    @DatabaseField
    private String student_number;
    /** 身份：Init 的角色代码(1 学生，2 教师，3 家长) */
    @DatabaseField
    private String type;
    @DatabaseField
    private String header_image_url;    /* 关联帐号的登录密码，只在内存中，不写进保存的 JSON */
    /**
     * transient keeps pwd out of Java serialization and out of Gson's output. Having no
     * DatabaseField keeps it out of the table too.
     */
    private transient String pwd;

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

    public String getType() {
        return type;
    }

    /** 家长帐号(type 为家长的角色代码) */
    public boolean isParent() {
        // equals is called on Init's code, so a null type gives false instead of throwing.
        return com.obteria.macyandlarry.util.Init.getInstance().getRoleParent().equals(type);
    }

    /** 学生帐号(type 为学生的角色代码) */
    public boolean isStudent() {
        return com.obteria.macyandlarry.util.Init.getInstance().getRoleStudent().equals(type);
    }

    public String getHeader_image_url() {
        return header_image_url;
    }
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
