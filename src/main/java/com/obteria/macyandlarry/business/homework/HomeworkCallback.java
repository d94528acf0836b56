/*
 * Page driven by HomeworkBusiness: title first, then either the news result or the request error.
 */
package com.obteria.macyandlarry.business.homework;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.entity.Topic;

/**
 * 作业页(HomeworkBusiness 的页面)。
 */
public interface HomeworkCallback {
    /** 显示页面的标题 */
    void setTitleText();

    /** 班级圈的新话题提示(topic.isnet：有新话题) */
    void updateNetTip(Topic topic);

    void onError(VolleyError error);
}
