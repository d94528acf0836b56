package com.obteria.macyandlarry.activity;

import android.os.Bundle;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;

/**
 * 新版本详情(extra "uxinVersion")。
 * Plain screen: only its title and the back button.
 */
public class VersionUpdateDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings_plain);
        initTitleBar();
        setTitleText(R.string.title_version_update_detail);
    }
}
