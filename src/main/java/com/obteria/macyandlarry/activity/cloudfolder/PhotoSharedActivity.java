/*
 * Shows the plain page layout titled with the photo sharing string and nothing more. No extras are
 * read and no data is loaded.
 */
package com.obteria.macyandlarry.activity.cloudfolder;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obteria.macyandlarry.R;

/**
 * 照片共享(把照片投到教学机上)。The app only opens it; the page shows its title.
 */
public class PhotoSharedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_plain_page);
        ((TextView) findViewById(R.id.title)).setText(R.string.photo_shared_title);
    }
}
