package com.obteria.macyandlarry.activity.homework;

import android.os.Bundle;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;

/**
 * 布置作业。
 * Plain screen: only its title (extra "title") and the back button.
 */
public class HWSendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings_plain);
        initTitleBar();
        setHeaderTitle(getIntent().getStringExtra("title"));
    }
}
