/*
 * Keeps the in-progress registration account as one JSON string under a single preferences key.
 * saveAccount writes it, and every read parses it again instead of holding an object in memory, so
 * a change to a returned account is kept only after it is passed back to saveAccount.
 */
package com.valrivel.register.manager;

import android.content.Context;

import com.obteria.macyandlarry.util.PreferencesUtils;
import com.valrivel.register.entity.AcountInfo2;

/**
 * 注册中的帐户，以 JSON 存于偏好设置。
 */
public class AccountCache {
    private static final String KEY_ACCOUNT = "register_account";
    private static final AccountCache instance = new AccountCache();

    public static AccountCache getInstance() {
        return instance;
    }

    /**
     * 存着的帐户；没有时为 null。
     */
    public AcountInfo2 getAccount(Context context) {
        return PreferencesUtils.parseJsonToBean(PreferencesUtils.getString(context, KEY_ACCOUNT, null), AcountInfo2.class);
    }

    /**
     * Alias of getAccount, reading the same key.
     */
    public AcountInfo2 getAccountInfo(Context context) {
        return getAccount(context);
    }

    public void saveAccount(Context context, AcountInfo2 account) {
        PreferencesUtils.putString(context, KEY_ACCOUNT, PreferencesUtils.toJson(account));
    }
}
