/*
 * Final consumer of the upload chain: it closes the progress dialog in both outcomes, then passes
 * the image to the page script or toasts the error text.
 */
package com.obteria.macyandlarry.activity;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * 上传结果：成功时把图片交给网页的usePhoto(标识, 图片)，失败时提示
 */
class UploadResultSubscriber extends Subscriber<String> {

    private final ZiYuanWebViewActivity activity;

    UploadResultSubscriber(ZiYuanWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(String image) {
        activity.dismissProgressDialog();
        if (activity.webView != null) {
            // JSONObject.quote wraps each value in quotes and escapes it, so both arguments become
            // valid JavaScript string literals.
            activity.webView.loadUrl("javascript:usePhoto(" + JSONObject.quote(activity.uploadSource) + ","
                    + JSONObject.quote(image) + ")");
        }
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        activity.dismissProgressDialog();
        activity.showToast(e.getMessage());
    }
}
