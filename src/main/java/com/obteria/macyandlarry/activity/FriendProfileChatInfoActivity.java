/*
 * Shows a bare chat-info screen for one contact: the plain settings layout, the title bar and its
 * title, and nothing else.
 */
package com.obteria.macyandlarry.activity;

import android.os.Bundle;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;

/**
 * 聊天信息(与一个联系人)。
 * Plain screen: only its title and the back button.
 */
public class FriendProfileChatInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings_plain);
        initTitleBar();
        setTitleText(R.string.title_friend_chat_info);
    }
}
