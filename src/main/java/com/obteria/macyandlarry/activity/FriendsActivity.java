package com.obteria.macyandlarry.activity;

import android.os.Bundle;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;

/**
 * 通讯录。
 * Plain screen: only its title and the back button.
 */
public class FriendsActivity extends BaseActivity {

    /** 偏好设置：为 true 时通讯录页需要重新载入 */
    public static final String FRIENDS_REFRESH_KEY = "friends_refresh";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings_plain);
        initTitleBar();
        setTitleText(R.string.title_friends);
    }
}
