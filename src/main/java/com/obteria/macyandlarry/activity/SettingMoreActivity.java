/*
 * Builds the more-settings screen and links each of its three rows to its own settings screen
 * through openOnClick.
 */
package com.obteria.macyandlarry.activity;

import android.os.Bundle;
import android.view.View;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;

/**
 * 更多设置：每行打开一项设置(提醒、护眼、权限)。
 */
public class SettingMoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting_more);
        initTitleBar();
        setTitleText(R.string.title_setting_more);
        openOnClick(R.id.remind_setting_layout, RemindSettingActivity.class);
        openOnClick(R.id.eye_protect_layout, SettingEyeProtectActivity.class);
        openOnClick(R.id.permission_setting_layout, SettingPermissionActivity.class);
    }

    /** 点击这一行时打开它的设置页 */
    private void openOnClick(int rowId, final Class<?> screen) {
        // Each row gets its own listener holding its target class, so adding a row takes one more
        // openOnClick call.
        findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(screen);
            }
        });
    }
}
