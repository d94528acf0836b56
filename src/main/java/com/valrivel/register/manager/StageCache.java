/*
 * Read side of the teacher's stage list: returns the stored JSON text as it is, or "" when the key
 * is absent, so callers have to handle "" before parsing it as an array.
 */
package com.valrivel.register.manager;

import android.content.Context;

import com.obteria.macyandlarry.util.PreferencesUtils;

/**
 * 教师所属学段：JSON 数组文本，元素为带 "name" 的对象；没有时为 ""。
 */
public class StageCache {
    private static final String KEY_STAGES = "register_stages";
    private static final StageCache instance = new StageCache();

    public static StageCache getInstance() {
        return instance;
    }

    public String getStagesJson(Context context) {
        return PreferencesUtils.getString(context, KEY_STAGES, "");
    }
}
