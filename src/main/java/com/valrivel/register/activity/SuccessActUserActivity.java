/*
 * Shows a registration screen reached by its router path: the same plain layout as the check
 * screen, but with its own title string.
 */
package com.valrivel.register.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obteria.macyandlarry.R;

/**
 * 帐户激活成功
 */
@Route(path = "/register/SuccessActUserActivity")
public class SuccessActUserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the title lookup below, which would otherwise find no view.
        setContentView(R.layout.act_register_plain);
        ((TextView) findViewById(R.id.title)).setText(R.string.register_success_act_user_title);
    }
}
