/*
 * Opens the plain page layout and sets the PPT control title as its only content. It reads nothing
 * from the intent and makes no requests.
 */
package com.obteria.macyandlarry.activity.cloudfolder;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obteria.macyandlarry.R;

/**
 * PPT控制(遥控教学机上放映的PPT)。The app only opens it; the page shows its title.
 */
public class PPTControlActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_plain_page);
        ((TextView) findViewById(R.id.title)).setText(R.string.ppt_control_title);
    }
}
