package com.obteria.macyandlarry.entity;

/** The single-sign-on answer kept with the user (its yjt_response). */
public class SSOAuthInfo {
    private String ut;
    private String infoAllowUseNeed;
    private String infoAllowUseNeedTip;
    /** 帐号的权益(购买)状态，交给网页的 buyState cookie */
    private String buyState;
    /** 帐户所在学校 */
    private String schoolId;

    public String getUt() {
        return ut;
    }

    public String getInfoAllowUseNeed() {
        return infoAllowUseNeed;
    }

    public String getInfoAllowUseNeedTip() {
        return infoAllowUseNeedTip;
    }

    /** 交给网页的登录 cookie：ut=<ut>；没有 ut 时为 null */
    public String getCookie() {
        return ut == null || ut.length() == 0 ? null : "ut=" + ut;
    }

    public String getBuyState() {
        return buyState;
    }

    public String getSchoolId() {
        return schoolId;
    }
}
