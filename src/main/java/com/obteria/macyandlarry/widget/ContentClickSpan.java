/*
 * A span that looks like plain body text and does nothing when tapped.
 */
package com.obteria.macyandlarry.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 话题内容上的点击区域：保持正文的样子(不加链接色和下划线)，点击不跳转。content 为话题原文。
 */
public class ContentClickSpan extends ClickableSpan {
    public ContentClickSpan(String content) {
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super.updateDrawState is not called, so the link colour is never applied either.
        ds.setUnderlineText(false);
    }
}
