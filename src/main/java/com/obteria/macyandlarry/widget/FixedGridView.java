/*
 * A GridView that grows tall enough to show every cell and can report taps on empty space.
 * onMeasure swaps the height spec for a huge AT_MOST bound, so the grid lays out all rows instead
 * of scrolling inside a scrolling page; onTouchEvent tests each release against the cells first.
 */
package com.obteria.macyandlarry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView：高度撑开到显示全部格子，用在可滚动的页面或列表项里。
 */
public class FixedGridView extends GridView {

    public FixedGridView(Context context) {
        super(context);
    }

    public FixedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 点在格子以外的空白处 */
    public interface OnClickBlankListener {
        /** @return 是否已处理(处理了就不再交给 GridView) */
        boolean onClickBlank(int position);
    }

    private OnClickBlankListener blankListener;

    public void setOnClickBlankListener(OnClickBlankListener listener) {
        blankListener = listener;
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (blankListener != null && event.getActionMasked() == android.view.MotionEvent.ACTION_UP) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            // Here position is always INVALID_POSITION; a listener returning true consumes the
            // release, otherwise GridView handles it.
            if (position == INVALID_POSITION && blankListener.onClickBlank(position)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by two keeps the size within the 30 bits a MeasureSpec holds beside its mode
        // bits, so the bound stays valid.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
