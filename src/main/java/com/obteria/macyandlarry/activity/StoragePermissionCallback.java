/*
 * Receives the storage permission result for the resource page's image picker. It either opens the
 * gallery picker or ends the page's pending file choice.
 */
package com.obteria.macyandlarry.activity;

import com.obteria.macyandlarry.R;

import rx.functions.Action1;

/**
 * 存储权限的结果：允许时从相册选择图片，否则提示并告诉网页没有选择文件
 */
class StoragePermissionCallback implements Action1<Boolean> {

    private final ZiYuanWebViewActivity activity;

    StoragePermissionCallback(ZiYuanWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Boolean granted) {
        if (granted) {
            activity.pickImageFromGallery();
        } else {
            activity.showToast(R.string.permission_storage_refuse);
            // Answers the page's pending file request with null, so a refusal does not leave the
            // page waiting.
            CompressCancelListener.cancelUpload(activity);
        }
    }
}
