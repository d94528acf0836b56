/*
 * Serializable result wrapper that pairs a list of ClassPatternTime entries with the integer
 * study_time_switch, and only stores and returns them.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;
import java.util.List;

public class ClassPatternTimeResult implements Serializable {
    List<ClassPatternTime> data;
    /**
     * This is a primitive int, so an unset value reads as 0 rather than null.
     */
    int study_time_switch;

    public int getStudy_time_switch() {
        return study_time_switch;
    }

    public void setStudy_time_switch(int study_time_switch) {
        this.study_time_switch = study_time_switch;
    }

    public List<ClassPatternTime> getData() {
        return data;
    }

    public void setData(List<ClassPatternTime> data) {
        this.data = data;
    }
}
