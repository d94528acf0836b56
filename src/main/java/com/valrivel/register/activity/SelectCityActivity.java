/*
 * Reuses SelectAreaActivity's area loading, but a tap opens the school screen with that area's
 * code as regionCode. Opened normally, it simply moves on. Opened with isFromSetting, it starts
 * the school screen for a result and, when that result says selected, hands it back to its own
 * caller and closes. It also registers itself with ActivityCollector.
 */
package com.valrivel.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.obteria.macyandlarry.R;
import com.valrivel.register.manager.ActivityCollector;
import com.valrivel.register.router.Navigator;

/**
 * 选择城市：和选择区域一样列出区域域名服务上的全部区域，选中的区域编号作为 regionCode 交给选择学校页。
 * 从设置打开(isFromSetting)时等待选择学校页的结果，选定后把 "selected" 交回设置页。
 */
@Route(path = "/register/SelectCityActivity")
public class SelectCityActivity extends SelectAreaActivity {

    private static final int REQUEST_SELECT_SCHOOL = 1540;

    /**
     * Filled by Navigator.inject from the extra of the same name; it stays false when the extra is
     * absent.
     */
    @Autowired(name = "isFromSetting")
    boolean fromSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.getInstance().addActivity(this);
        // Injection runs after super.onCreate has already started loadAreas. fromSetting is read
        // only when a row is tapped, so this order is enough.
        Navigator.inject(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.register_select_city_title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("regionCode", areas.get(position).getAreaCode());
        // Only the settings path passes fromSetting on and waits for a result; the normal path
        // navigates without expecting one back.
        if (fromSetting) {
            bundle.putBoolean("fromSetting", true);
            Navigator.navigateForResult(this, "/register/SelectSchoolActivity", bundle, REQUEST_SELECT_SCHOOL);
        } else {
            Navigator.navigate("/register/SelectSchoolActivity", bundle);
        }
    }

    /**
     * 选择学校页关闭时带回 "selected"；选定了班级才把结果交回并关闭，否则留在本页重选城市。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_SCHOOL && data != null && data.getBooleanExtra("selected", false)) {
            // The resultCode and Intent are forwarded unchanged, so the caller sees exactly what
            // the school screen returned.
            setResult(resultCode, data);
            finish();
        }
    }
}
