/*
 * Callbacks a host sets on PbWebView. PbWebView forwards its WebViewClient page events and its
 * chrome progress and title events here. The boolean returned by shouldOverrideUrlLoading goes
 * back to the WebView unchanged.
 */
package com.valrivel.weblib.weblibrary.listener;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;

/**
 * X5网页(PbWebView)的加载状态监听，系统WebView的对应为WebStatuListener
 */
public interface WebViewListener {

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onProgressChanged(int progress);

    void onLoadResource(WebView view, String url);

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onReceivedTitle(String title);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
