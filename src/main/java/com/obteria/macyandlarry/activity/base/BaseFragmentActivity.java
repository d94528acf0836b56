package com.obteria.macyandlarry.activity.base;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

/** Base of the screens that hold fragments. */
public class BaseFragmentActivity extends FragmentActivity {

    public Activity getActivity() {
        return this;
    }
}
