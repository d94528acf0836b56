/*
 * Serializable holder for one area's service base addresses, taken from the domain service's
 * answer. Every field except url_json is read-only here, and url_json is the only field with a
 * setter. No address is checked or combined with another here, so callers get each field exactly
 * as the answer gave it.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/** An area's service addresses, as the domain service answers them. */
public class Domain implements Serializable {
    /**
     * Identifies the area: its code and its display name.
     */
    private String areaCode;
    private String areaName;
    private String api_url;
    private String download_url;
    private String vfs_url;
    private String tms_url;
    private String ub_url;
    private String lp_url;
    private String sso_url;
    private String pls_url;
    private String tqms_url;
    private String hdxx_url;
    private String upload_url;
    private String eng_url;
    /**
     * The one field a caller can replace after reading, through setUrl_json.
     */
    private String url_json;
    private String xyshop_url;
    public String getAreaCode() {
        return areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getApi_url() {
        return api_url;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getVfs_url() {
        return vfs_url;
    }

    public String getTms_url() {
        return tms_url;
    }

    public String getUb_url() {
        return ub_url;
    }

    public String getLp_url() {
        return lp_url;
    }

    public String getSso_url() {
        return sso_url;
    }

    public String getPls_url() {
        return pls_url;
    }

    public String getTqms_url() {
        return tqms_url;
    }

    public String getHdxx_url() {
        return hdxx_url;
    }

    public String getUpload_url() {
        return upload_url;
    }

    public String getEng_url() {
        return eng_url;
    }

    public String getUrl_json() {
        return url_json;
    }

    /** 校园商城的地址 */
    public String getXyshop_url() {
        return xyshop_url;
    }

    public void setUrl_json(String url_json) {
        this.url_json = url_json;
    }
}
