/*
 * Records a module opening as a page view through StatisticsManager, passing the module id as the
 * page name.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;

import com.obteria.macyandlarry.service.statistics.StatisticsManager;

/**
 * 模块使用统计：模块的打开记到友盟统计。
 */
public class ActivityTracker {

    public static void track(Context context, String moduleId) {
        StatisticsManager.getInstance().recordPageView(context, moduleId);
    }
}
