/*
 * Wires a screen's title bar, given as a view: the back button closes the owning activity, and the
 * right button appears only when a click listener was supplied. Screens forward their activity
 * results to handleActivityResult, which does nothing.
 */
package com.obteria.macyandlarry.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obteria.macyandlarry.R;

/**
 * 页面的标题栏。页面把它收到的页面结果转给标题栏；标题栏的按钮不打开等待结果的页面，所以没有要处理的结果。
 */
public class TitleBarHelper {

    private Activity activity;
    private View.OnClickListener rightListener;

    /** rightListener：标题栏右按钮(btn_right)的点击，null 时不显示右按钮 */
    public TitleBarHelper(Activity activity, View.OnClickListener rightListener) {
        this.activity = activity;
        this.rightListener = rightListener;
    }

    /** 接上标题栏：返回键(image_btn_left)关闭页面，右按钮交给 rightListener */
    public void bind(View titleBar) {
        // Lookups go through the passed title bar view, not the whole activity, so either button
        // may be missing from the layout; a missing one is skipped.
        View back = titleBar.findViewById(R.id.image_btn_left);
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        View right = titleBar.findViewById(R.id.btn_right);
        if (right != null && rightListener != null) {
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(rightListener);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
