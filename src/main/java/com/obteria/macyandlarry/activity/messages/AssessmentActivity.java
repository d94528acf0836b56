package com.obteria.macyandlarry.activity.messages;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obteria.macyandlarry.R;

/**
 * 评价。The app only opens it; the page shows its title.
 */
public class AssessmentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_plain_page);
        ((TextView) findViewById(R.id.title)).setText(R.string.assessment_title);
    }
}
