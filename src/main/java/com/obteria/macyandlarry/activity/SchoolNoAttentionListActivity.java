package com.obteria.macyandlarry.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obteria.macyandlarry.R;

/**
 * 学校号。The app only opens it; the page shows its title.
 */
public class SchoolNoAttentionListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_plain_page);
        ((TextView) findViewById(R.id.title)).setText(R.string.school_no_title);
    }
}
