/*
 * Shows the plain page layout with the cloud folder title in its title view and does nothing else:
 * it reads no extras and makes no requests.
 */
package com.obteria.macyandlarry.activity.cloudfolder;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obteria.macyandlarry.R;

/**
 * 云文件夹(教学机上的文件)。The app only opens it; the page shows its title.
 */
public class CloudFolderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_plain_page);
        ((TextView) findViewById(R.id.title)).setText(R.string.cloud_folder_title);
    }
}
