package com.obteria.macyandlarry.activity.qrcode;

import android.app.Activity;
import android.os.Bundle;

import com.obteria.macyandlarry.R;

/**
 * 扫码注册页。
 * Stand-in screen: the QR scanner (camera) is not part of this build; the page only shows its title.
 */
public class ZbarActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_zbar);
        setTitle(R.string.scan_register_title);
    }
}
