package com.obteria.macyandlarry.activity.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: they live in a BaseFragmentActivity, kept in activity once attached.
 */
public class BaseFragment extends Fragment {

    protected BaseFragmentActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseFragmentActivity) context;
    }
}
