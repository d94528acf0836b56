/*
 * Holds the advertising reply; only the status code can be read, while the version and item list
 * can also be replaced after parsing.
 */
package com.obteria.macyandlarry.entity;

import java.util.List;

/**
 * 广告接口的应答：statusCode 0 表示有新版本(adsNo)的广告 messageContent。
 */
public class AdvertisingInfo {

    private int statusCode;
    /** 广告的版本 */
    private String adsNo;
    /**
     * The items are the same AdertisingItem rows that are kept in the advertising table.
     */
    private List<AdertisingItem> messageContent;

    public int getStatusCode() {
        return statusCode;
    }

    public String getAdsNo() {
        return adsNo;
    }

    public void setAdsNo(String adsNo) {
        this.adsNo = adsNo;
    }

    public List<AdertisingItem> getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(List<AdertisingItem> messageContent) {
        this.messageContent = messageContent;
    }
}
