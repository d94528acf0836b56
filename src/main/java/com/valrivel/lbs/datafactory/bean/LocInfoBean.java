/*
 * One location fix for a card, with getters only. It is the result type of the latest-location
 * request and the element type of a day's TracksBean.
 */
package com.valrivel.lbs.datafactory.bean;

/**
 * 辅卡的一个定位点：经纬度(度)、坐标类型(2 为 gcj02，其余为 wgs84)、上报时间(yyyy-MM-dd HH:mm:ss)。
 */
public class LocInfoBean {

    /** 定位点所属的辅卡 */
    private String cardId;
    private double lat;
    private double lon;
    private String dataType;
    private String time;

    public String getCardId() {
        return cardId;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getDataType() {
        return dataType;
    }

    public String getTime() {
        return time;
    }
}
