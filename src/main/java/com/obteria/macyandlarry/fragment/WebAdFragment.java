/*
 * Shows an embedded web page whose address may arrive before or after the view exists. setUrl and
 * onViewCreated both load it, each only when a WebView is present and the url is non-empty.
 */
package com.obteria.macyandlarry.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseWebFragment;
import com.valrivel.common.widget.webview.PBWebView;

/**
 * 嵌在页面里的网页(广告页)。地址可在加入页面之后才给(setUrl)：网页建好时载入。
 */
public class WebAdFragment extends BaseWebFragment {

    private String url;

    public void setUrl(String url) {
        this.url = url;
        // Loads at once only when the web view already exists; otherwise the url is kept, and
        // onViewCreated loads it.
        if (webView != null && !TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_ad;
    }

    @Override
    protected PBWebView createWebView(View layout) {
        return (PBWebView) layout.findViewById(R.id.web_ad_view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Picks up a url that was set before the view existed; an empty or null url loads nothing.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }
}
