/*
 * Stores the chosen School as JSON through PreferencesUtils.toJson under one key. Each save
 * replaces the earlier school, and this class has no reader.
 */
package com.valrivel.register.manager;

import android.content.Context;

import com.obteria.macyandlarry.util.PreferencesUtils;
import com.valrivel.register.entity.School;

/**
 * 注册中选定（或教育卡带出）的学校，以 JSON 存于偏好设置。
 */
public class SchoolCache {
    private static final String KEY_SCHOOL = "register_school";
    private static final SchoolCache instance = new SchoolCache();

    public static SchoolCache getInstance() {
        return instance;
    }

    public void saveSchool(Context context, School school) {
        PreferencesUtils.putString(context, KEY_SCHOOL, PreferencesUtils.toJson(school));
    }
}
