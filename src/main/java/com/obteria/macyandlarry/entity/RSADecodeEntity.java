/*
 * Serializable holder for three strings, rtnInfo, smartStudyCard and rtnFlag, each stored and
 * returned unchanged.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

public class RSADecodeEntity implements Serializable {
    private String rtnInfo;
    private String smartStudyCard;
    /**
     * rtnFlag is a String, not a boolean or number, so checks on it are text comparisons and must
     * handle a null value.
     */
    private String rtnFlag;

    public String getRtnInfo() {
        return rtnInfo;
    }

    public void setRtnInfo(String rtnInfo) {
        this.rtnInfo = rtnInfo;
    }

    public String getSmartStudyCard() {
        return smartStudyCard;
    }

    public void setSmartStudyCard(String smartStudyCard) {
        this.smartStudyCard = smartStudyCard;
    }

    public String getRtnFlag() {
        return rtnFlag;
    }

    public void setRtnFlag(String rtnFlag) {
        this.rtnFlag = rtnFlag;
    }
}
