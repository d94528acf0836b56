/*
 * Closes the image-source dialog on the back key and tells the web page that no file was chosen.
 */
package com.obteria.macyandlarry.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 图片选择框的返回键：关闭选择框，告诉网页没有选择文件
 */
class CompressKeyListener implements DialogInterface.OnKeyListener {

    private final ZiYuanWebViewActivity activity;

    CompressKeyListener(ZiYuanWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-up of back is consumed, so one press closes the dialog once. The key-down
        // and all other keys return false and get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
            CompressCancelListener.cancelUpload(activity);
            return true;
        }
        return false;
    }
}
