/*
 * First stage of the upload chain: it emits true only when a source tag is present and the
 * activity isn't finishing.
 */
package com.obteria.macyandlarry.activity;

import android.text.TextUtils;

import rx.functions.Func1;

/**
 * 上传第一步：有图片标识且页面还在时才继续
 */
class UploadStartAction implements Func1<String, Boolean> {

    private final ZiYuanWebViewActivity activity;

    UploadStartAction(ZiYuanWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public Boolean call(String source) {
        return !TextUtils.isEmpty(source) && !activity.isFinishing();
    }
}
