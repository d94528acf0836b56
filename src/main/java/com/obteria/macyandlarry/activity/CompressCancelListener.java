/*
 * Handles the buttons of the image-source dialog on the resource page. Take photo and pick photo
 * each ask for a permission first, and any other button cancels. cancelUpload is also how the
 * other classes end a pending file request.
 */
package com.obteria.macyandlarry.activity;

import android.view.View;

import com.obteria.macyandlarry.R;

/**
 * 图片选择框的按钮：拍照、从相册选择，取消时告诉网页没有选择文件
 */
class CompressCancelListener implements View.OnClickListener {

    private final ZiYuanWebViewActivity activity;

    CompressCancelListener(ZiYuanWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_take_photo) {
            activity.requestCameraPermission();
        } else if (v.getId() == R.id.btn_pick_photo) {
            activity.requestStoragePermission();
        } else {
            cancelUpload(activity);
        }
    }

    /**
     * 网页在等待选择的文件时，告诉它没有选择
     */
    static void cancelUpload(ZiYuanWebViewActivity activity) {
        if (activity.uploadCallback != null) {
            activity.uploadCallback.onReceiveValue(null);
            // Cleared after answering, so the same callback is never called twice; a second
            // cancelUpload finds null and does nothing.
            activity.uploadCallback = null;
        }
    }
}
