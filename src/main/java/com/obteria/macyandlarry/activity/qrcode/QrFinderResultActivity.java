/*
 * Shows the QR scan result page on the plain web-page layout and fills only its title view with a
 * fixed string resource; nothing else on the page is set.
 */
package com.obteria.macyandlarry.activity.qrcode;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obteria.macyandlarry.R;

/**
 * 扫码结果页。
 * Stand-in screen: the page only shows its title.
 */
public class QrFinderResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_plain_page);
        ((TextView) findViewById(R.id.title)).setText(R.string.qr_result_title);
    }
}
