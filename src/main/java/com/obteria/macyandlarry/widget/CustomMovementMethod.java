/*
 * Link movement method that opens a link only on a short tap. It records when each press starts; a
 * release at least the long-press timeout later is refused, and a release not over any
 * ClickableSpan is not consumed, so the TextView's own handling, such as its long-press menu, can
 * go on.
 */
package com.obteria.macyandlarry.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 文字中的链接只在短按时打开：长按(菜单)后抬起不再触发链接。
 */
public class CustomMovementMethod extends LinkMovementMethod {
    private static CustomMovementMethod instance;
    /**
     * Shared by every TextView using the single instance, which works because one touch is handled
     * at a time.
     */
    private long downTime;

    public static CustomMovementMethod getInstance() {
        if (instance == null) {
            instance = new CustomMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downTime = event.getEventTime();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
            // Example: if the timeout were 500 ms, a press down at 1000 and up at 1600 lasts 600
            // ms, so no link opens.
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Layout layout = widget.getLayout();
            // Touch coordinates become text coordinates by removing padding and adding scroll, so
            // lines scrolled out of view still map right.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (links.length == 0) {
                return false;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
