/*
 * Builds one tab for each index of the three parallel arrays. Each tab is tagged with its radio
 * button id as a string, so a checked button maps straight to a tab. Selection flows from
 * selectTab or a user tap through onCheckedChanged to the TabHost. A new intent with "checkedId"
 * switches tabs without creating the screen again, and a stored user starts the message service
 * with "sign_in".
 */
package com.obteria.macyandlarry.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.homework.HWListOfTeacherActivity;
import com.obteria.macyandlarry.receiver.EMUIHmsMessageServiceImpl;
import com.obteria.macyandlarry.util.ProcessUtil;

/**
 * The home screen: a tab host whose tabs are picked by the radio buttons main_tab_*. The extra "checkedId" (one of those
 * ids) selects the tab to show.
 */
public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * TAB_IDS, TAB_TITLES and TAB_SCREENS are parallel: index i of each describes the same tab, so
     * all three must keep the same length and order.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_chat, R.id.main_tab_zy, R.id.main_tab_edu_app, R.id.main_tab_me};
    private static final int[] TAB_TITLES = {R.string.main_tab_chat, R.string.main_tab_zy, R.string.main_tab_edu_app,
            R.string.main_tab_me};
    private static final Class<?>[] TAB_SCREENS = {ChatListActivity.class, HWListOfTeacherActivity.class,
            TeachingApplistActivity.class, SettingActivity.class};

    private TabHost tabHost;
    private RadioGroup tabGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        tabHost = getTabHost();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // The tag is String.valueOf of the radio id, the same conversion onCheckedChanged uses
            // to find the tab.
            tabHost.addTab(tabHost.newTabSpec(String.valueOf(TAB_IDS[i])).setIndicator(getString(TAB_TITLES[i]))
                    .setContent(new Intent(this, TAB_SCREENS[i])));
        }
        tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
        tabGroup.setOnCheckedChangeListener(this);
        selectTab(getIntent().getIntExtra("checkedId", R.id.main_tab_chat));
        // sign-in, the start with a stored user and a push tap all arrive here: the call signalling logs in
        if (ProcessUtil.getUser(this) != null) {
            startService(new Intent(this, EMUIHmsMessageServiceImpl.class).putExtra("sign_in", true));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the newest extras rather than
        // those the screen was created with.
        setIntent(intent);
        if (intent.hasExtra("checkedId")) {
            selectTab(intent.getIntExtra("checkedId", R.id.main_tab_chat));
        }
    }

    private void selectTab(int checkedId) {
        // RadioGroup.check does not call the listener when the button is already checked, so in
        // that case the tab is switched by calling onCheckedChanged directly.
        if (tabGroup.getCheckedRadioButtonId() == checkedId) {
            onCheckedChanged(tabGroup, checkedId);
        } else {
            tabGroup.check(checkedId);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // If no tab has this tag, for example for an unknown checkedId, the current tab stays as
        // it is.
        tabHost.setCurrentTabByTag(String.valueOf(checkedId));
    }
}
