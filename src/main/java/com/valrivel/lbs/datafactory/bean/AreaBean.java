/*
 * One circular safe area as read from the area-list response. It has only getters, and the list
 * screen passes these values to CustomCycleAreaActivity as intent extras.
 */
package com.valrivel.lbs.datafactory.bean;

/**
 * 辅卡的一个圆形安全区域：名称、中心经纬度(度)、半径(米)。
 */
public class AreaBean {

    private String name;
    private double lat;
    private double lon;
    private int radius;

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getRadius() {
        return radius;
    }
}
