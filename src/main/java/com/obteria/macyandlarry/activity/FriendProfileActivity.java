package com.obteria.macyandlarry.activity;

import android.os.Bundle;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;

/**
 * 联系人资料。
 * Plain screen: only its title and the back button.
 */
public class FriendProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings_plain);
        initTitleBar();
        setTitleText(R.string.title_friend_profile);
    }
}
