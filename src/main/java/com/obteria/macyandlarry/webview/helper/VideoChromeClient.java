/*
 * Adapts the X5 WebView's chrome callbacks to VideoWebChromeClient so full-screen video and file
 * picking share one implementation. Each X5 callback or parameter object is wrapped in the
 * matching android.webkit type and handed to the wrapped client, which owns all full-screen and
 * chooser state. Back presses and activity results pass through unchanged, so the host must route
 * them here just as it would to VideoWebChromeClient.
 */
package com.obteria.macyandlarry.webview.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obteria.macyandlarry.webview.VideoWebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.valrivel.weblib.weblibrary.widget.PbWebView;

/**
 * X5网页的VideoWebChromeClient：全屏视频和选择文件交给VideoWebChromeClient处理，这里只转换X5的类型
 */
public class VideoChromeClient extends PbWebView.StatusChromeClient {

    private final VideoWebChromeClient client;

    public VideoChromeClient(Activity activity, LinearLayout parent, FrameLayout videoLayout, PbWebView webView) {
        client = new VideoWebChromeClient(activity, parent, videoLayout, null);
    }

    @Override
    public void onShowCustomView(View view, final IX5WebChromeClient.CustomViewCallback callback) {
        // When the wrapped client reports the view hidden, on exit or when it refuses a second
        // view, the X5 callback is told.
        client.onShowCustomView(view, new android.webkit.WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                callback.onCustomViewHidden();
            }
        });
    }

    @Override
    public void onHideCustomView() {
        client.onHideCustomView();
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, final FileChooserParams params) {
        // Each getter of the wrapper reads the X5 parameters, so createIntent builds the chooser
        // intent from what the page asked for; the wrapped client reads only the parameters and
        // callback, not the view.
        return client.onShowFileChooser(null, callback, new android.webkit.WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return params.getMode();
            }

            @Override
            public String[] getAcceptTypes() {
                return params.getAcceptTypes();
            }

            @Override
            public boolean isCaptureEnabled() {
                return params.isCaptureEnabled();
            }

            @Override
            public CharSequence getTitle() {
                return params.getTitle();
            }

            @Override
            public String getFilenameHint() {
                return params.getFilenameHint();
            }

            @Override
            public Intent createIntent() {
                return params.createIntent();
            }
        });
    }

    /**
     * 全屏播放时退出全屏
     *
     * @return 是否处理了返回键
     */
    public boolean handleBackPressed() {
        // True only while a video is full screen; the host then skips its own back handling.
        return client.handleBackPressed();
    }

    /**
     * 把选择文件的结果交给网页
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The wrapped client keeps the chooser callback, so results must come here for the page to
        // get its files.
        client.onActivityResult(requestCode, resultCode, intent);
    }
}
