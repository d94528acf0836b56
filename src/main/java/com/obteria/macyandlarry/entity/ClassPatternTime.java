/*
 * Serializable bean for one time slot, holding its time range and weekdays as display text.
 * Neither string is parsed or checked here.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

/**
 * 班级模式的一个上课时段：时间 "HH:mm~HH:mm" 和适用的星期("星期一、二、三")。
 */
public class ClassPatternTime implements Serializable {
    private String time;
    private String week;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
