/*
 * Shows the shared plain registration layout with the success title. Unlike the routed screens
 * beside it, it declares no route path.
 */
package com.valrivel.register.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obteria.macyandlarry.R;

/**
 * 注册成功
 */
public class RegisterSuccessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register_plain);
        ((TextView) findViewById(R.id.title)).setText(R.string.register_success_title);
    }
}
