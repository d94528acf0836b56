/*
 * Third stage of the photo upload chain: it turns the image path into the encoded image string
 * returned by PictureUtil.getCropImgStr and emits that string.
 */
package com.obteria.macyandlarry.activity;

import android.text.TextUtils;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.util.PictureUtil;

import rx.Observable;
import rx.functions.Func1;

/**
 * 上传第三步：图片重采样为base64，失败时转为错误
 */
class UploadErrorHandler implements Func1<String, Observable<String>> {

    private final ZiYuanWebViewActivity activity;

    UploadErrorHandler(ZiYuanWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public Observable<String> call(String path) {
        String image = PictureUtil.getCropImgStr(path);
        // Null or empty output becomes an error with the upload-failure text, which the result
        // subscriber then shows as a toast.
        if (TextUtils.isEmpty(image)) {
            return Observable.error(new Exception(activity.getString(R.string.tips_upload_photo_failure)));
        }
        return Observable.just(image);
    }
}
