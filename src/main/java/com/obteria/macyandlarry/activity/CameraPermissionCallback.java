/*
 * Receives the camera permission result for the resource page's image picker. It either starts
 * taking a photo or ends the page's pending file choice.
 */
package com.obteria.macyandlarry.activity;

import com.obteria.macyandlarry.R;

import rx.functions.Action1;

/**
 * 相机权限的结果：允许时拍照，否则提示并告诉网页没有选择文件
 */
class CameraPermissionCallback implements Action1<Boolean> {

    private final ZiYuanWebViewActivity activity;

    CameraPermissionCallback(ZiYuanWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Boolean granted) {
        if (granted) {
            activity.takePhoto();
        } else {
            activity.showToast(R.string.permission_camera_refuse);
            // Answers the page's pending file request with null, so a refusal does not leave the
            // page waiting.
            CompressCancelListener.cancelUpload(activity);
        }
    }
}
