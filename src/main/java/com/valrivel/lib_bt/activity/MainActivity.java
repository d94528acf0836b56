/*
 * Shows the activity_main layout and nothing else; it holds no state and registers no callbacks.
 */
package com.valrivel.lib_bt.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valrivel.lib_bt.R;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
