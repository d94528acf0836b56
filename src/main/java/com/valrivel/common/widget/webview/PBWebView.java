/*
 * A WebView with JavaScript and DOM storage on. It can optionally show a thin progress bar at the
 * top. It forwards page, resource, error, progress and title events to one WebStatuListener. Its
 * own WebViewClient carries the page events, and StatusChromeClient reaches back into the view to
 * move the bar and pass on titles, so replacing either client removes those events.
 */
package com.valrivel.common.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obteria.macyandlarry.R;

/**
 * 顶部带加载进度条的WebView，加载状态交给WebStatuListener。
 * 布局属性showProgressBar为true时显示进度条。
 */
public class PBWebView extends WebView {

    private WebStatuListener statusListener;
    private boolean showProgressBar;
    private ProgressBar progressBar;

    public PBWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public PBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // showProgressBar defaults to false when the layout does not set it. The TypedArray must
        // be recycled after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PBWebView);
        showProgressBar = a.getBoolean(R.styleable.PBWebView_showProgressBar, false);
        a.recycle();

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        if (showProgressBar) {
            // The maximum is 100 because WebChromeClient reports progress from 0 to 100.
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            // WebView's LayoutParams take width, height, x and y, pinning the bar at the top-left.
            // The height is 3 dp, e.g. 6 px at density 2.0.
            addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (3 * getResources().getDisplayMetrics().density), 0, 0));
        }

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no listener this returns false, so the WebView loads the URL itself.
                return statusListener != null && statusListener.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (statusListener != null) {
                    statusListener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (statusListener != null) {
                    statusListener.onPageFinished(view, url);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (statusListener != null) {
                    statusListener.onLoadResource(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (statusListener != null) {
                    statusListener.onRecevieError(view, errorCode, description, failingUrl);
                }
            }
        });

        // Needed for the progress bar and the title events to work at all.
        setWebChromeClient(new StatusChromeClient());
    }

    /**
     * Called by StatusChromeClient on each progress report.
     */
    private void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            // Hidden at 100 and shown again when the next load reports lower progress. Example: 40
            // shows the bar at 40%, and 100 hides it.
            progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        }
        if (statusListener != null) {
            statusListener.onProgressChanged(progress);
        }
    }

    /**
     * 把进度和标题交给PBWebView的WebChromeClient；要换WebChromeClient的页面继承它
     */
    public static class StatusChromeClient extends WebChromeClient {
        /**
         * Subclasses that override this or onReceivedTitle must call super, or the bar and the
         * listener stop getting updates.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The check matters because the client may be attached to a WebView of another type,
            // which gets nothing.
            if (view instanceof PBWebView) {
                ((PBWebView) view).updateProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (view instanceof PBWebView && ((PBWebView) view).statusListener != null) {
                ((PBWebView) view).statusListener.onReceivedTitle(title);
            }
        }
    }

    /**
     * May be null or replaced at any time; every forwarding call checks for null first.
     */
    public void setStatusListener(WebStatuListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * 是否显示自带的进度条
     */
    public boolean isShowProgressBar() {
        return showProgressBar;
    }
}
