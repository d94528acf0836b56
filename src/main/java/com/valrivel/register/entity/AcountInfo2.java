/*
 * Mutable registration bean: each field starts as null, or 0 for isNewReg, until a page sets it
 * through its setter. isTeacher checks a card number passed in as an argument, not the stored
 * jiaoyuka.
 */
package com.valrivel.register.entity;

/**
 * 注册中的帐户信息：各注册页逐步填写，存于 AccountCache。
 */
public class AcountInfo2 {

    /**
     * 角色编号（与 Init 的角色编号一致）
     */
    public static class RoleDefine {
        /**
         * Value 2 marks a teacher. Compare it with getRole only after checking for null.
         */
        public static final int teacher = 2;
    }

    /**
     * Boxed, so null means no role has been set. A comparison such as getRole() ==
     * RoleDefine.teacher unboxes the value and throws NullPointerException while it is null.
     */
    private Integer role;
    /** 教育卡号：教师以 "T" 开头，学生以 "S" 开头 */
    private String jiaoyuka;
    /** 教育卡密码 */
    private String passwrod;
    private String realname;
    private String mobile;
    /** 电子学生证绑定的手机号 */
    private String dianzixueshengzhengmobile;
    private String parentmobile1;
    private String parentmobile2;
    private String parentmobile3;
    /** 1：新注册的帐户；0：教育卡已有帐户 */
    private int isNewReg;
    /** 教育卡对应的用户名（服务器返回） */
    private String eduCardUsername;
    /** 短信验证码 */
    private String validationCode;

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public String getJiaoyuka() {
        return jiaoyuka;
    }

    public void setJiaoyuka(String jiaoyuka) {
        this.jiaoyuka = jiaoyuka;
    }

    public String getPasswrod() {
        return passwrod;
    }

    public void setPasswrod(String passwrod) {
        this.passwrod = passwrod;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDianzixueshengzhengmobile() {
        return dianzixueshengzhengmobile;
    }

    public void setParentmobile1(String parentmobile1) {
        this.parentmobile1 = parentmobile1;
    }

    public void setParentmobile2(String parentmobile2) {
        this.parentmobile2 = parentmobile2;
    }

    public void setParentmobile3(String parentmobile3) {
        this.parentmobile3 = parentmobile3;
    }

    public void setIsNewReg(int isNewReg) {
        this.isNewReg = isNewReg;
    }

    public void setEduCardUsername(String eduCardUsername) {
        this.eduCardUsername = eduCardUsername;
    }

    public String getValidationCode() {
        return validationCode;
    }

    public void setValidationCode(String validationCode) {
        this.validationCode = validationCode;
    }

    /**
     * 教育卡号以 "T" 开头的是教师卡。
     */
    public boolean isTeacher(String jiaoyuka) {
        // Works on the argument, not the field. A null argument gives false, and the match is
        // case-sensitive: "T123" gives true, while "t123" and "S123" give false.
        return jiaoyuka != null && jiaoyuka.startsWith("T");
    }
}
