package com.obteria.macyandlarry.activity.messages;

import android.os.Bundle;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;

/**
 * 班级圈。
 * Plain screen: only its title and the back button.
 */
public class BJQActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings_plain);
        initTitleBar();
        setTitleText(R.string.title_bjq);
    }
}
