/*
 * Lets a web page play video full screen and pick files. onShowCustomView hides the page container
 * (parent) and puts the video view into videoLayout; onHideCustomView, or handleBackPressed while
 * a video shows, undoes that and tells WebView through the saved callback. For files,
 * onShowFileChooser keeps the page's callback and starts the chooser intent. The host activity
 * must forward its results to onActivityResult, which turns them into URIs and answers the
 * callback once.
 */
package com.obteria.macyandlarry.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valrivel.common.widget.webview.PBWebView;

/**
 * 支持网页视频全屏播放和选择文件的WebChromeClient。
 * 全屏时隐藏页面内容(parent)，把视频放到videoLayout中。
 */
public class VideoWebChromeClient extends PBWebView.StatusChromeClient {

    /**
     * Marks the chooser request so onActivityResult can pick its result out of all results the
     * host forwards.
     */
    private static final int REQUEST_FILE_CHOOSER = 0x2001;

    private final Activity activity;
    private final LinearLayout parent;
    private final FrameLayout videoLayout;

    private View customView;
    private CustomViewCallback customViewCallback;
    private ValueCallback<Uri[]> filePathCallback;

    public VideoWebChromeClient(Activity activity, LinearLayout parent, FrameLayout videoLayout, WebView webView) {
        this.activity = activity;
        this.parent = parent;
        this.videoLayout = videoLayout;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one full-screen view at a time: a second request is refused at once by reporting it
        // hidden, and the current video stays.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        parent.setVisibility(View.GONE);
        videoLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        // Nothing is showing, so repeated hide calls neither toggle visibility nor call the
        // callback twice.
        if (customView == null) {
            return;
        }
        videoLayout.removeView(customView);
        videoLayout.setVisibility(View.GONE);
        parent.setVisibility(View.VISIBLE);
        // Cleared before notifying, so handleBackPressed returns false from now on.
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    /**
     * 全屏播放时退出全屏
     *
     * @return 是否处理了返回键
     */
    public boolean handleBackPressed() {
        if (customView != null) {
            onHideCustomView();
            return true;
        }
        return false;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // An earlier chooser request still waiting is answered with null so it is not left without
        // a reply.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            // Returning false tells WebView no chooser opened; clearing the callback keeps a later
            // result from reaching it.
            filePathCallback = null;
            return false;
        }
        return true;
    }

    /**
     * 把选择文件的结果交给网页
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes are ignored, so the host may forward every result here.
        if (requestCode == REQUEST_FILE_CHOOSER && filePathCallback != null) {
            filePathCallback.onReceiveValue(parseResult(resultCode, intent));
            filePathCallback = null;
        }
    }

    /**
     * 选中的文件：单选在data中，多选在ClipData中；取消时为null(同FileChooserParams.parseResult，它要有WebView的实现才能用)
     */
    private static Uri[] parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        // Three images picked together arrive as ClipData with three items and give three URIs; a
        // single pick arrives in data and gives one.
        if (intent.getClipData() != null) {
            Uri[] uris = new Uri[intent.getClipData().getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = intent.getClipData().getItemAt(i).getUri();
            }
            return uris;
        }
        return intent.getData() == null ? null : new Uri[]{intent.getData()};
    }
}
