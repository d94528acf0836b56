/*
 * Result of requestTracks; getList returns the field as it is, so it may be null.
 */
package com.valrivel.lbs.datafactory.bean;

import java.util.List;

/**
 * 辅卡一天的轨迹：按时间排列的定位点。
 */
public class TracksBean {

    private List<LocInfoBean> list;

    public List<LocInfoBean> getList() {
        return list;
    }
}
