/*
 * Links the resource WebView to the activity's shared fields. customView marks that a full-screen
 * view is shown. uploadCallback holds the page's pending file request until the image dialog or a
 * permission callback answers it. The show and hide methods swap the WebView and the full-screen
 * view inside frameLayout, and onShowFileChooser wraps the page's array callback in a single-uri
 * one.
 */
package com.obteria.macyandlarry.activity;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.valrivel.common.widget.webview.PBWebView;

/**
 * 资源页面的WebChromeClient：全屏播放时把视频放进frame_web，网页选择文件时弹出图片选择框
 */
class ResourceChromeClient extends PBWebView.StatusChromeClient {

    private final ZiYuanWebViewActivity activity;
    /**
     * Kept so the WebView is told once, in onHideCustomView, that the full-screen view has gone.
     */
    private CustomViewCallback customViewCallback;

    ResourceChromeClient(ZiYuanWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one full-screen view at a time: a second request is refused at once by reporting it
        // as hidden.
        if (activity.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        activity.customView = view;
        customViewCallback = callback;
        activity.webView.setVisibility(View.GONE);
        activity.frameLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        // Nothing is shown, so there is no view to remove and no callback to answer.
        if (activity.customView == null) {
            return;
        }
        activity.frameLayout.removeView(activity.customView);
        activity.webView.setVisibility(View.VISIBLE);
        activity.customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        // Any earlier pending request is answered with null first, so it is not left open when a
        // new chooser replaces it.
        CompressCancelListener.cancelUpload(activity);
        // If storage is not mounted, the page gets null at once and no dialog opens.
        if (!activity.isStorageMounted()) {
            filePathCallback.onReceiveValue(null);
            return true;
        }
        // Turns one chosen uri into the array the page expects: a uri becomes a one-element array,
        // and null stays null to mean no file.
        activity.uploadCallback = new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {
                filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            }
        };
        activity.showCompressDialog();
        // Returning true tells the WebView that this client answers filePathCallback itself.
        return true;
    }
}
