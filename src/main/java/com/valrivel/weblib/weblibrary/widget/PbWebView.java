/*
 * A WebView that reads one layout attribute, turns on JavaScript and DOM storage, optionally adds
 * a thin horizontal progress bar as a child view, and forwards page events to a single
 * WebViewListener. Page events come through an anonymous WebViewClient. Progress and title come
 * through StatusChromeClient, which gets the PbWebView from its view argument and calls
 * updateProgress. The listener may be null or set at any time, because each forward checks it when
 * the event arrives.
 */
package com.valrivel.weblib.weblibrary.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obteria.macyandlarry.R;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.valrivel.weblib.weblibrary.listener.WebViewListener;

/**
 * 顶部带加载进度条的X5 WebView，加载状态交给WebViewListener(系统WebView的对应为PBWebView)。
 * 布局属性showProgressBar为true时显示进度条。
 */
public class PbWebView extends WebView {

    private WebViewListener webListener;
    private boolean progressBarEnabled;
    private ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    public PbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // showProgressBar defaults to false; the TypedArray is recycled right after the single
        // read, so nothing reads from it later.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PBWebView);
        progressBarEnabled = a.getBoolean(R.styleable.PBWebView_showProgressBar, false);
        a.recycle();

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // The flag is read only here, so a view built without the attribute has a null progressBar
        // for its whole life.
        if (progressBarEnabled) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            // The height is 3 dp converted to pixels and truncated: at density 2.0 that is 6 px,
            // and at 1.5 it is 4 px (4.5 truncated).
            addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) (3 * getResources().getDisplayMetrics().density)));
        }

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Without a listener this returns false, which lets the WebView load the URL
                // itself.
                return webListener != null && webListener.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (webListener != null) {
                    webListener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (webListener != null) {
                    webListener.onPageFinished(view, url);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (webListener != null) {
                    webListener.onLoadResource(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (webListener != null) {
                    webListener.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });

        // If a screen replaces this chrome client with one that doesn't extend StatusChromeClient,
        // progress and title updates stop.
        setWebChromeClient(new StatusChromeClient());
    }

    private void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            // The bar hides at 100 and shows again for any lower value, for example when the next
            // page starts at 10.
            progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        }
        if (webListener != null) {
            webListener.onProgressChanged(progress);
        }
    }

    /**
     * 把进度和标题交给PbWebView的WebChromeClient；要换WebChromeClient的页面继承它
     */
    public static class StatusChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // StatusChromeClient is public and could be set on any WebView; events from other
            // views are ignored.
            if (view instanceof PbWebView) {
                ((PbWebView) view).updateProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (view instanceof PbWebView && ((PbWebView) view).webListener != null) {
                ((PbWebView) view).webListener.onReceivedTitle(title);
            }
        }
    }

    /**
     * Can be replaced or cleared with null at any time; later events go to the new listener or
     * nowhere.
     */
    public void setWebListener(WebViewListener webListener) {
        this.webListener = webListener;
    }

    /**
     * 是否显示自带的进度条
     */
    public boolean isProgressBarEnabled() {
        return progressBarEnabled;
    }
}
