/*
 * Singleton over the private SharedPreferences file named by NAME, opened through the application
 * context on each call. put writes with apply, and getString returns "" for a missing key.
 */
package com.valrivel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obteria.macyandlarry.UxinApplication;

/**
 * 模块的简单键值存储(SharedPreferences，用应用的 Context)。
 */
public class SpUtils {

    private static final String NAME = "valrivel_sp";
    private static final SpUtils instance = new SpUtils();

    public static SpUtils getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return UxinApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk later, so a getString
        // right after put already sees the new value.
        preferences().edit().putString(key, value).apply();
    }

    /** 存的值，没有时为 "" */
    public String getString(String key) {
        return preferences().getString(key, "");
    }
}
