package com.obteria.macyandlarry.activity.leave;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obteria.macyandlarry.R;

/**
 * 请假记录。The app only opens it; the page shows its title.
 */
public class LeaveHistoryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_plain_page);
        ((TextView) findViewById(R.id.title)).setText(R.string.leave_history_title);
    }
}
