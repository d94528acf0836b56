/*
 * Second stage of the photo upload chain. It takes the first stage's boolean and the crop screen's
 * result intent, and emits the image path or an error whose message is a localized text.
 */
package com.obteria.macyandlarry.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.obteria.macyandlarry.R;

import rx.Observable;
import rx.functions.Func1;

/**
 * 上传第二步：取裁剪页面返回的图片路径(extra "filename")
 */
class UploadAction implements Func1<Boolean, Observable<String>> {

    private final ZiYuanWebViewActivity activity;
    private final Intent data;

    UploadAction(ZiYuanWebViewActivity activity, Intent data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public Observable<String> call(Boolean started) {
        // A false start flag ends the chain with the upload-failure text, before the intent is
        // read at all.
        if (!started) {
            return Observable.error(new Exception(activity.getString(R.string.tips_upload_photo_failure)));
        }
        String path = data.getStringExtra("filename");
        if (TextUtils.isEmpty(path)) {
            return Observable.error(new Exception(activity.getString(R.string.tips_invalid_photo)));
        }
        return Observable.just(path);
    }
}
