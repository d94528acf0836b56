/*
 * Callback contract for a web view's loading events: URL interception, progress, resource loads,
 * page start and finish, title, and load errors, with the view and URL passed where the event has
 * them.
 */
package com.valrivel.common.widget.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * PBWebView的加载状态监听
 */
public interface WebStatuListener {

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onProgressChanged(int progress);

    void onLoadResource(WebView view, String url);

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onReceivedTitle(String title);

    void onRecevieError(WebView view, int errorCode, String description, String failingUrl);
}
