package com.obteria.macyandlarry.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obteria.macyandlarry.R;

/**
 * 图片选择裁剪页。
 * Stand-in screen: the picker and cropper are not part of this build; the page only shows its title and returns no
 * picture.
 */
public class ExitFromSettings extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_plain_page);
        ((TextView) findViewById(R.id.title)).setText(R.string.crop_photo_title);
    }
}
