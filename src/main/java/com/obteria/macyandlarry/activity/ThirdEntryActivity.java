/*
 * Launch screen that decides once, on creation, where to send the user and then closes itself.
 * Sign-in is skipped only when both a cached user and a stored upload base URL exist. In that case
 * the global download URL is filled from the domain manager, and a per-role first-use flag picks
 * either the guide screen, which is given the user type, or the main screen.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.register.manager.DomainManager;

/**
 * 入口页：根据登录状态跳转到引导页、主页或登录页
 */
public class ThirdEntryActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_launcher);
        routeOnLaunch();
    }

    /**
     * Only the teacher role reads the teacher flag; any other type, including null, reads the
     * parent flag. A missing flag counts as true, so a fresh install shows the guide.
     */
    private boolean isFirstUseForRole(String userType) {
        if (Init.getInstance().getRoleTeacher().equals(userType)) {
            return PreferencesUtils.getBoolean(getContext(), "is_frist_teacher_use", true);
        }
        return PreferencesUtils.getBoolean(getContext(), "is_frist_parent_use", true);
    }

    private void routeOnLaunch() {
        String savedBaseUrl = ApiHelper.getUploadBaseUrl();
        User cachedUser = ProcessUtil.getUser(this);
        if (cachedUser != null && !StringUtil.isEmpty(savedBaseUrl)) {
            // Set before the next screen starts, so that screen already sees the download URL.
            Init.DOWNLOAD_URL = DomainManager.getInstance().getDomain(this).getDownload_url();
            if (isFirstUseForRole(cachedUser.getType())) {
                Bundle bundle = new Bundle();
                bundle.putString("type", cachedUser.getType());
                openActivity(NavigateActivity.class, bundle);
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
        } else {
            startActivity(new Intent(this, SignInActivity.class));
        }
        // Runs on every branch, so Back never returns to this launcher.
        finish();
    }
}
