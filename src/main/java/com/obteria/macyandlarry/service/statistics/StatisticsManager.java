/*
 * Records page views through the Umeng analytics agent, using one eagerly created shared instance.
 */
package com.obteria.macyandlarry.service.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 使用统计：页面的浏览记到友盟统计的事件 page_view(参数为页面名称)。
 */
public class StatisticsManager {

    private static final StatisticsManager instance = new StatisticsManager();

    private StatisticsManager() {
    }

    public static StatisticsManager getInstance() {
        return instance;
    }

    public void recordPageView(Context context, String pageName) {
        // The page name goes as the event's label, so all pages are counted under the single event
        // id.
        MobclickAgent.onEvent(context, "page_view", pageName);
    }
}
