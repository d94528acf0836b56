/*
 * A dialog whose whole content is one spinning ProgressBar made in code; its look comes from the
 * theme passed in.
 */
package com.obteria.macyandlarry.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * 网页加载时的等待框：只有一个转圈的进度
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
    }
}
