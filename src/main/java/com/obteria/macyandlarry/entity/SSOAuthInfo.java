package com.obteria.macyandlarry.entity;

/** The single-sign-on answer kept with the user (its yjt_response). */
public class SSOAuthInfo {
    private String ut;
    private String infoAllowUseNeed;
    private String infoAllowUseNeedTip;

    public String getUt() {
        return ut;
    }

    public String getInfoAllowUseNeed() {
        return infoAllowUseNeed;
    }

    public String getInfoAllowUseNeedTip() {
        return infoAllowUseNeedTip;
    }
}
