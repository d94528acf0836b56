/*
 * Turns the back key into a step back in the resource page's web history, followed by a refresh of
 * the page.
 */
package com.obteria.macyandlarry.activity;

import android.view.KeyEvent;
import android.view.View;

/**
 * 返回键在资源页面的浏览历史中后退(特殊类型的页面直接关闭)
 */
class WebViewKeyListener implements View.OnKeyListener {

    private final ZiYuanWebViewActivity activity;

    WebViewKeyListener(ZiYuanWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the first key-down is handled, so a held key doesn't step back repeatedly;
        // returning false lets the activity handle the key normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0 && !activity.isSpecialType() && activity.webView.canGoBack()) {
            activity.webView.goBack();
            activity.refreshWebView();
            return true;
        }
        return false;
    }
}
