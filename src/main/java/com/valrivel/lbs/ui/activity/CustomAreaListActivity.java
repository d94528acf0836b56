package com.valrivel.lbs.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obteria.macyandlarry.R;

/**
 * 安全区域列表；设置安全区域界面把结果(need_update)交给它。
 */
public class CustomAreaListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.safearea);
    }
}
