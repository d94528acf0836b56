/*
 * Callbacks that a teacher's homework list page gets from HWListManager, each on the main thread.
 */
package com.obteria.macyandlarry.business.hwlist.core.teacher;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.entity.HWContent;

import java.util.List;

/**
 * 老师的作业列表(HWListManager)的页面。
 */
public interface HWListCallback {
    /** 作业载入了(新的在前) */
    void onHwListLoaded(List<HWContent> hwList);

    /** 作业已保存到本机 */
    void saveOffline();

    /** 一次载入结束(成功或失败) */
    void onRefreshed();

    /**
     * Failures that are not a VolleyError arrive wrapped in one, and onRefreshed always follows.
     */
    void onError(VolleyError error);
}
