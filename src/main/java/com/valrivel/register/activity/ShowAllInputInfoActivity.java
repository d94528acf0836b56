/*
 * Shows a registration screen reached by its router path: the shared plain register layout, titled
 * with this screen's string.
 */
package com.valrivel.register.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obteria.macyandlarry.R;

/**
 * 核对注册信息（教师）
 */
@Route(path = "/register/ShowAllInputInfoActivity")
public class ShowAllInputInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the title lookup, which searches this layout.
        setContentView(R.layout.act_register_plain);
        ((TextView) findViewById(R.id.title)).setText(R.string.register_show_all_info_title);
    }
}
