/*
 * Each module's count is stored under its own key, and the selected item under one fixed key.
 */
package com.obteria.macyandlarry.activity.base;

import android.content.Context;

import com.obteria.macyandlarry.util.PreferencesUtils;

/**
 * 功能模块的使用记录：每个模块被打开的次数，以及首页当前选中的项。
 */
public class ActivityStats {

    private static final String KEY_RECORD = "activity_stats_record_";
    private static final String KEY_CHECKED = "activity_stats_checked";

    /**
     * 记一次模块的打开。
     */
    public static synchronized void addRecord(Context context, int moduleId) {
        // Module 7 reads activity_stats_record_7, starting at 0 when absent, and writes back the
        // value plus one.
        String key = KEY_RECORD + moduleId;
        PreferencesUtils.putInt(context, key, PreferencesUtils.getInt(context, key, 0) + 1);
    }

    /**
     * 记下首页选中的项。
     */
    public static void setChecked(Context context, int checkedId) {
        PreferencesUtils.putInt(context, KEY_CHECKED, checkedId);
    }
}
