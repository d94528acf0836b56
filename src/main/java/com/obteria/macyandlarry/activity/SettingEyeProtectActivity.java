/*
 * Lets the user pick an eye-rest reminder interval, switch a fixed screen brightness on or off,
 * and open a web page from the current domain. The interval is stored in preferences under
 * "time_remind_lenth" in seconds and also handed to RemindService; initViews reads it back to pick
 * the label, so the seconds scheduleRemind writes must match the values tested there. The
 * brightness checkbox starts checked when the current brightness is 40, and changing it either
 * sends the user to the system write-settings screen or calls toggleHealthLight, which stores the
 * choice under "is_screen_health_light".
 */
package com.obteria.macyandlarry.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.x5web.BrowserActivity;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.service.RemindService;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ScreenLightUtil;
import com.valrivel.register.manager.DomainManager;

public class SettingEyeProtectActivity extends BaseActivity {

    CheckBox healthLightBox;
    TextView remindTimeView;
    /**
     * May be null when DomainManager returns no domain, in which case tapping the web-page row
     * does nothing.
     */
    Domain domain;
    /**
     * Kept so the anonymous listeners can pass this activity as a Context.
     */
    Activity activity;

   final String twentyMinLabel = "20分钟",thirtyMinLabel = "30分钟",fiftyMinLabel = "50分钟";
    final String neverLabel = "永不";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting_eye_protect);
        domain = DomainManager.getInstance().getDomain(this);
        activity = this;
        initViews();
    }

    private void initViews() {

        ImageButton back_btn = (ImageButton) findViewById(R.id.image_btn_left);
        if (back_btn != null) {
            back_btn.setVisibility(View.VISIBLE);
            back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.eyes_protect_setting);
        healthLightBox = (CheckBox) findViewById(R.id.cb_health_light);
        remindTimeView = (TextView) findViewById(R.id.tv_remind_time);
        // scheduleRemind stores 1200, 1800 or 3000 seconds (20, 30 or 50 minutes) or -100; any
        // other value, including -100 or an unset preference, shows the never label.
        int remindTime = PreferencesUtils.getInt(activity, "time_remind_lenth");
        if (remindTime == 1200) {
            remindTimeView.setText(twentyMinLabel);
        } else if (remindTime == 1800) {
            remindTimeView.setText(thirtyMinLabel);
        } else if (remindTime == 3000) {
            remindTimeView.setText(fiftyMinLabel);
        } else {
            remindTimeView.setText(neverLabel);

        }

        // Only an exact 40, the value toggleHealthLight writes, counts as on; the box is set
        // before its listener is attached, so this does not run the listener.
        if (ScreenLightUtil.getScreenBrightness(activity) == 40) {
            healthLightBox.setChecked(true);
        }

        findViewById(R.id.rl_eye_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (domain != null) {
                    Bundle b = new Bundle();
                    // The address is the domain's vfs_url with a path from string resources
                    // appended.
                    b.putString("url", domain.getVfs_url() + getString(R.string.eyes_protect_url));
                    b.putString("title", getString(R.string.eyes_protect));
                    openActivity(BrowserActivity.class, b);
                }
            }
        });

        findViewById(R.id.rl_remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, with fresh listeners for its five choices.
                final Dialog dialog = new Dialog(activity);
                View mView = LayoutInflater.from(activity).inflate(R.layout.layout_select_remind_time, null);
                dialog.setContentView(mView);
                dialog.show();
                View back = mView.findViewById(R.id.tv_never);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        remindTimeView.setText(neverLabel);
                        // -100 marks the never choice; scheduleRemind skips the toast for it but
                        // still stores it and passes it to RemindService.
                        scheduleRemind(-100);

                    }
                });

                View alllNotice = mView.findViewById(R.id.tv_minte50);
                alllNotice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 50 * 60 = 3000 seconds, the value initViews maps back to the 50-minute
                        // label.
                        scheduleRemind(50 * 60);
                        dialog.dismiss();
                        remindTimeView.setText(fiftyMinLabel);

                    }
                });

                View friendNotice = mView.findViewById(R.id.tv_minte30);
                friendNotice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scheduleRemind(30 * 60);
                        dialog.dismiss();
                        remindTimeView.setText(thirtyMinLabel);

                    }
                });

                View groupNotice = mView.findViewById(R.id.tv_minte20);
                groupNotice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scheduleRemind(20 * 60);
                        dialog.dismiss();
                        remindTimeView.setText(twentyMinLabel);

                    }
                });

                View cancle = mView.findViewById(R.id.tv_cancle);
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });

        healthLightBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From Android M on, changing system brightness needs the user to grant
                    // write-settings access to this package on a system screen.
                    if (!Settings.System.canWrite(activity.getApplicationContext())) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                        // The box is flipped back so it keeps showing the old state while access
                        // is missing; the user must tap again after granting it.
                        if (b) {
                            healthLightBox.setChecked(false);
                        } else {
                            healthLightBox.setChecked(true);
                        }
                    } else {
                        toggleHealthLight(b);
                    }
                } else {
                    toggleHealthLight(b);
                }
            }
        });

    }

    private void toggleHealthLight(boolean b) {
        // Read first so the off path can tell whether the current level is the 40 set by the on
        // path.
        int brightness = ScreenLightUtil.getScreenBrightness(activity);
        LogUtil.d("当前屏幕亮度：" + brightness);
        if (b) {
            ScreenLightUtil.setWindowBrightness(activity, 40);
            PreferencesUtils.putBoolean(activity, "is_screen_health_light", true);
        } else {
            // A brightness other than 40 is reapplied to the window as is; only at exactly 40 does
            // the window go back to automatic brightness.
            if (brightness != 40) {
                ScreenLightUtil.setWindowBrightness(activity, brightness);
            } else {
                // 当前为护眼亮度时恢复为自动亮度
                ScreenLightUtil.setWindowBrightnessAuto(activity);
            }
            PreferencesUtils.putBoolean(activity, "is_screen_health_light", false);

        }
    }

    /**
     * timeLeath is in seconds; the toast shows whole minutes, e.g. 1800 / 60 = 30.
     */
    private void scheduleRemind(int timeLeath) {
        LogUtil.d("timeLeath:" + timeLeath);
        if (timeLeath != -100) {
            Toast.makeText(activity, timeLeath / 60 + "分钟后提醒！", Toast.LENGTH_SHORT).show();
        }
        PreferencesUtils.putInt(activity, "time_remind_lenth", timeLeath);
        Intent intent = new Intent(activity, RemindService.class);
        intent.putExtra("timeLenth", timeLeath);
        // The service is started for every choice, including never, so it also receives -100 in
        // the "timeLenth" extra.
        startService(intent);

    }
}
