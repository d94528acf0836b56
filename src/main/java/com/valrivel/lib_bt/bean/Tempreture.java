/*
 * Serializable record of one temperature measurement holding the person's name, the reading as a
 * String, the measure time as a long, the creating user, an exception reason and an integer user
 * type, each with a plain getter and setter.
 */
package com.valrivel.lib_bt.bean;

import java.io.Serializable;

public class Tempreture implements Serializable {

    String username;
    /**
     * Kept as text, so nothing here checks that it parses as a number.
     */
    String temperature;
    long measureTime;
    String createUser;
    String exceptionReason;
    /**
     * Defaults to 0 until setUsertype is called.
     */
    int usertype;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public long getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getExceptionReason() {
        return exceptionReason;
    }

    public void setExceptionReason(String exceptionReason) {
        this.exceptionReason = exceptionReason;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }
}
