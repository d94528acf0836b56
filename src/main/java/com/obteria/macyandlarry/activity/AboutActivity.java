/*
 * Shows the about screen: the installed version name, a hint when a newer version exists, and
 * entries that open the feature intro, the version detail, navigation settings and a web page
 * under the user's domain. onCreate binds the views first and then asks VersionApi for the latest
 * version. The reply is cached in latestVersion and decides whether newVersionText is shown.
 * openVersionDetail and openFeatureIntro reuse that cache. If the first reply has not arrived,
 * they fetch again behind a progress dialog and continue from the reply. initViews must run before
 * checkLatestVersion because its listener writes to newVersionText.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.version.VersionApi;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.entity.UxinVersion;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.UpdateUtil;

/**
 * 关于优信
 */
public class AboutActivity extends BaseActivity {
    private TextView versionText;
    /**
     * Null until a latest-version reply arrives, from checkLatestVersion or from the fallback
     * fetch in either open method. After that, taps reuse it without another request.
     */
    private UxinVersion latestVersion;
    /**
     * Hint that is made visible only when the server's version id is greater than the installed
     * one.
     */
    private TextView newVersionText;

    /**
     * Every page opened here carries the same fixed title string. Only the URL varies.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(AboutActivity.this,
                UXinPublicWebActivity.class);
        intent.putExtra("title", getResources().getString(R.string.uxin_rcode_title));
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Assigns versionText and newVersionText, which later code uses, so it must run before
     * checkLatestVersion.
     */
    private void initViews() {
        ImageButton left = (ImageButton) findViewById(R.id.image_btn_left);
        // The back arrow is wired only if the layout contains it. Tapping it simply finishes this
        // screen.
        if (left != null) {
            left.setVisibility(View.VISIBLE);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.about_uxin);
        versionText = (TextView) findViewById(R.id.banbentv);
        versionText.setText(UpdateUtil.getVersionName(getActivityContext()));
        findViewById(R.id.gongnengjianshao_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeatureIntro();
            }
        });
        findViewById(R.id.xinbangengxin_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVersionDetail();
            }
        });
        // Read once and captured by the two listeners below. If it is null, the navigate entry
        // opens without a "type" extra and the web-page entry does nothing.
        final User user = ProcessUtil.getUser(getActivityContext());
        findViewById(R.id.navigate_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                if (user != null) {
                    bundle.putString("type", user.getType());
                }
                bundle.putBoolean("isSetting", true);
                openActivity(NavigateActivity.class, bundle);
            }
        });
        newVersionText = (TextView) findViewById(R.id.newversion);
        findViewById(R.id.uxin_rcode_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is the user's domain api_url followed by a path taken from string
                // resources.
                if (user != null)
                    openWebPage(user.getDomain().getApi_url() + getResources().getString(R.string.url_uxin_rcode));
            }
        });
    }

    /**
     * Compares the server's version_id with the installed id. For example, server 12 and installed
     * 11 makes the hint visible, while 11 against 11 hides it. On error the base error listener
     * handles it and latestVersion stays null.
     */
    private void checkLatestVersion() {
        Response.Listener<UxinVersion> listener = new Response.Listener<UxinVersion>() {
            @Override
            public void onResponse(UxinVersion version) {
                latestVersion = version;
                int versionId = UpdateUtil.getCurSetupVersionId(getActivityContext());
                if (version.getVersion_id() > versionId) {
                    newVersionText.setVisibility(View.VISIBLE);
                } else {
                    newVersionText.setVisibility(View.GONE);
                }
            }
        };
        VersionApi.getLatestVersion(getActivityContext(), listener, getErrorListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: layout first, then views, then the network check that touches those
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        initViews();
        checkLatestVersion();
    }

    /**
     * Opens the detail screen with the version serialized under "uxinVersion". When nothing is
     * cached yet, it waits on a fresh request first and caches its reply.
     */
    protected void openVersionDetail() {
        if (latestVersion == null) {
            showProgressDialog(R.string.waiting);
            Response.Listener<UxinVersion> listener = new Response.Listener<UxinVersion>() {
                @Override
                public void onResponse(UxinVersion version) {
                    dismissProgressDialog();
                    latestVersion = version;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("uxinVersion", latestVersion);
                    openActivity(VersionUpdateDetailActivity.class, bundle);
                }
            };
            VersionApi.getLatestVersion(getActivityContext(), listener, getErrorListener());
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("uxinVersion", latestVersion);
            openActivity(VersionUpdateDetailActivity.class, bundle);
        }
    }

    /**
     * Builds the intro URL as JIEKOU_BASE_URL plus the version's intro path. When nothing is
     * cached, it first fetches and caches the latest version.
     */
    protected void openFeatureIntro() {
        if (latestVersion == null) {
            showProgressDialog(R.string.waiting);
            Response.Listener<UxinVersion> listener = new Response.Listener<UxinVersion>() {
                @Override
                public void onResponse(UxinVersion version) {
                    dismissProgressDialog();
                    latestVersion = version;
                    Intent intent = new Intent(AboutActivity.this, UXinPublicWebActivity.class);
                    intent.putExtra("title", "功能介绍");
                    intent.putExtra("url", Init.getInstance().getJIEKOU_BASE_URL() + latestVersion.getIntro_Url());
                    startActivity(intent);
                }
            };

            VersionApi.getLatestVersion(getActivityContext(), listener, getErrorListener());
        } else {
            Intent intent = new Intent(this, UXinPublicWebActivity.class);
            intent.putExtra("title", "功能介绍");
            intent.putExtra("url", Init.getInstance().getJIEKOU_BASE_URL() + latestVersion.getIntro_Url());
            startActivity(intent);
        }
    }
}
