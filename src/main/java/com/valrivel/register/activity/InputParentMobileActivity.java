/*
 * Routed screen that shows the shared plain registration layout with the parent-mobile title. It
 * has no other fields or behaviour.
 */
package com.valrivel.register.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obteria.macyandlarry.R;

/**
 * 填写家长手机号
 */
@Route(path = "/register/InputParentMobileActivity")
public class InputParentMobileActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register_plain);
        ((TextView) findViewById(R.id.title)).setText(R.string.register_input_parent_mobile_title);
    }
}
