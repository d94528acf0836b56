package com.valrivel.common.widget.viewpager;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame a JazzyViewPager page can be wrapped in; the page is its first child.
 */
public class OutlineContainer extends FrameLayout {

    public OutlineContainer(Context context) {
        super(context);
    }
}
