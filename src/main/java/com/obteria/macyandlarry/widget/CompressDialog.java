/*
 * Shows a titleless dialog with three buttons, take photo, pick photo and cancel; each click
 * closes the dialog and passes the pressed view to the caller's listener, which tells them apart
 * by id.
 */
package com.obteria.macyandlarry.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obteria.macyandlarry.R;

/**
 * 选择图片的对话框：拍照、从相册选择、取消。点任一按钮先关闭对话框，再交给listener(按钮id区分)。
 */
public class CompressDialog extends Dialog implements View.OnClickListener {

    private final View.OnClickListener listener;

    public CompressDialog(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_compress);
        // Touching outside does not close the dialog, so it ends through one of the buttons or
        // back.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the listener can open the camera or gallery with the dialog already
        // gone.
        dismiss();
        listener.onClick(v);
    }
}
