package com.valrivel.register.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obteria.macyandlarry.R;

/**
 * 选择城市
 */
@Route(path = "/register/SelectCityActivity")
public class SelectCityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register_plain);
        ((TextView) findViewById(R.id.title)).setText(R.string.register_select_city_title);
    }
}
