/*
 * Serializable account record with the fields of the login reply, read through getters. The role
 * checks compare type with the role strings supplied by Init. sessionId and domain are set through
 * setters, and password and flag_of_updating can also be overwritten.
 */
package com.obteria.macyandlarry.entity;

import com.obteria.macyandlarry.util.Init;

import java.io.Serializable;

/** The signed-in account, as the login call answers it, with the area's Domain it signed in to. */
public class User implements Serializable {
    private String userId;
    private String registerName;
    private String password;
    private String type;
    private String realName;
    private String mobile;
    private String header_image_url;
    private String school_id;
    private String area_id;
    private String yjt_response;
    /**
     * Write-only within this class: it has a setter but no getter.
     */
    private String flag_of_updating;
    private Domain domain;
    /* 正在查看的会话(消息类型)，只在本地保存 */
    private String sessionId;
    public boolean isTeacher() {
        // Each check is an exact string match, so a type matching none of the three role strings
        // makes all three checks false, and a null type gives false too.
        return Init.getInstance().getRoleTeacher().equals(type);
    }

    public boolean isStudent() {
        return Init.getInstance().getRoleStudent().equals(type);
    }

    public boolean isParent() {
        return Init.getInstance().getRoleParent().equals(type);
    }

    public String getUserId() {
        return userId;
    }

    public String getRegisterName() {
        return registerName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public String getRealName() {
        return realName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHeader_image_url() {
        return header_image_url;
    }

    public String getSchool_id() {
        return school_id;
    }

    public String getArea_id() {
        return area_id;
    }

    public String getYjt_response() {
        return yjt_response;
    }

    public void setFlag_of_updating(String flag_of_updating) {
        this.flag_of_updating = flag_of_updating;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Domain getDomain() {
        return domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }
}
