package com.obteria.macyandlarry.activity.notice;

import android.os.Bundle;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;

/**
 * 日常表现：发送学生的日常表现。
 * Plain screen: only its title (extra "title") and the back button.
 */
public class PerformSendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings_plain);
        initTitleBar();
        setHeaderTitle(getIntent().getStringExtra("title"));
    }
}
