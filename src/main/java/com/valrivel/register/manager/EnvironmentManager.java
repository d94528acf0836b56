/*
 * Reads the register mode integer from preferences, using 1 when the key is absent. getEnvironment
 * is an alias, so both names return the same value, and nothing in this class writes the key.
 */
package com.valrivel.register.manager;

import android.content.Context;

import com.obteria.macyandlarry.util.PreferencesUtils;

/**
 * 注册模式（环境）：2 为只填姓名和手机号、选班后直接提交注册的模式；其他值走教育卡注册。
 * 取自偏好设置 register_mode，未设置时为 1。
 */
public class EnvironmentManager {
    private static final String KEY_REGISTER_MODE = "register_mode";
    private static final EnvironmentManager instance = new EnvironmentManager();

    public static EnvironmentManager getInstance() {
        return instance;
    }

    public int getRegisterMode(Context context) {
        return PreferencesUtils.getInt(context, KEY_REGISTER_MODE, 1);
    }

    public int getEnvironment(Context context) {
        return getRegisterMode(context);
    }
}
