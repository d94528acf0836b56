/*
 * Lists the permission guides from PermissionGuideProvider and marks each as opened or still to
 * set, re-checking on every onResume so the labels follow changes the user makes in system
 * settings. The adapter and this activity share one permissions list: refreshPermissionStates
 * edits its entries in place and then has the adapter redraw, while taps on an entry come back
 * through openAppSettings.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ListView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.PermissionGuideAdapter;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.business.PermissionGuideProvider;
import com.obteria.macyandlarry.entity.PermissionGuideEntity;
import com.valrivel.utils.permission.PermissionManager;
import com.valrivel.utils.permission.PermissionUtils;

import java.util.ArrayList;

public class SettingPermissionActivity extends BaseActivity implements PermissionGuideAdapter.PermissionActionListener {


    ListView listView;

    PermissionGuideAdapter adapter;

    ArrayList<PermissionGuideEntity> permissions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_permission);
        initViews();
        // Runs before the first onResume, so the list and adapter exist when
        // refreshPermissionStates first runs.
        loadPermissions();
    }


    @Override
    protected void onResume() {
        super.onResume();
        refreshPermissionStates();
    }

    private void initViews() {
        initTitleBar();
        setTitleText(R.string.permission_setting_title);
        listView = (ListView)findViewById(R.id.lv_content);
    }

    private void loadPermissions(){
        permissions = PermissionGuideProvider.getPermissionGuides(this);
        adapter = new PermissionGuideAdapter(this, permissions);
        adapter.setActionListener(this);
        listView.setAdapter(adapter);
    }

    private void refreshPermissionStates(){
        if(permissions == null || permissions.isEmpty()){
            return;
        }
        for(PermissionGuideEntity guide : permissions) {
            // Each guide keeps its permission names as one comma-separated string, split here so
            // hasPermissions checks them together.
            boolean granted = PermissionUtils.hasPermissions(guide.getPermissions().split(","));
            guide.setAction(getString(granted ?
                    R.string.permission_opened :
                    R.string.permission_to_set));
        }
       adapter.notifyDataSetChanged();
    }

    @Override
    public void openAppSettings(PermissionGuideEntity guide) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.parse("package:" + getPackageName()));
        // Each entry opens this app's details page in system settings, where the user can change
        // its permissions; the label refresh happens in onResume on return.
        startActivityForResult(i, PermissionManager.REQUEST_CODE);
    }
}
