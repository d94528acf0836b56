/*
 * Read-only summary of the newest online homework, filled from the reply, with no setters.
 */
package com.obteria.macyandlarry.entity;

/**
 * 最新的一份网上作业：名称、已提交/已发布人数、平均用时(秒)。
 */
public class HWOnlineNewContent {
    private String homeworkName;
    private int numsubmitted;
    private int tnumpublished;
    /**
     * In seconds, so 90 means a minute and a half.
     */
    private int avgDuration;

    public String getHomeworkName() {
        return homeworkName;
    }

    public int getNumsubmitted() {
        return numsubmitted;
    }

    public int getTnumpublished() {
        return tnumpublished;
    }

    public int getAvgDuration() {
        return avgDuration;
    }
}
