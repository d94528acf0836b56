/*
 * SSO reply kept with the user; ut is its session ticket. isExpired and getCookie both treat a
 * null or empty ut as absent. So an info that is not expired always gives a cookie, and an expired
 * one gives null.
 */
package com.obteria.macyandlarry.entity;

import java.util.List;

/** The single-sign-on answer kept with the user (its yjt_response). */
public class SSOAuthInfo {
    private String ut;
    private String infoAllowUseNeed;
    private String infoAllowUseNeedTip;
    /** 帐号的权益(购买)状态，交给网页的 buyState cookie */
    private String buyState;
    /** 帐户所在学校 */
    private String schoolId;
    private String schoolName;
    /** 注册方式；"2" 的帐户不能自行转校、转班 */
    private String regFlg;
    /** 帐户所在的班级 */
    public List<SSOClassInfo> schoolClasses;
    /** 帐户的头像地址 */
    public String headPhoto;
    /**
     * Null when the reply carries no area.
     */
    private AreaInfo areaInfo;
    /** 家长或学生帐户对应的学生；教师没有 */
    private StudentInfo studentInfo;

    /** 帐户所在区域 */
    public static class AreaInfo {
        public String areaId;
    }

    public String getUt() {
        return ut;
    }

    /** 没有会话票据(ut)的 SSO 信息已不能用，需重新取得 */
    public boolean isExpired() {
        // An empty string counts as expired, the same as null.
        return ut == null || ut.length() == 0;
    }

    public String getInfoAllowUseNeed() {
        return infoAllowUseNeed;
    }

    public String getInfoAllowUseNeedTip() {
        return infoAllowUseNeedTip;
    }

    /** 交给网页的登录 cookie：ut=<ut>；没有 ut 时为 null */
    public String getCookie() {
        // For example, ut "abc" gives "ut=abc".
        return ut == null || ut.length() == 0 ? null : "ut=" + ut;
    }

    public String getBuyState() {
        return buyState;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getRegFlg() {
        return regFlg;
    }

    public AreaInfo getAreaInfo() {
        return areaInfo;
    }

    public StudentInfo getStudentInfo() {
        return studentInfo;
    }
}
