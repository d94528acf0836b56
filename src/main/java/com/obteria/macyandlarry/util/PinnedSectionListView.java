package com.obteria.macyandlarry.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose pinned rows (the adapter says which view types are pinned) stay at its top: once the list is scrolled
 * past a pinned row, that row is drawn over the top edge until the next pinned row takes its place. A shadow can be
 * drawn under it.
 */
public class PinnedSectionListView extends ListView {

    /** An adapter that says which of its view types are pinned. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private static final int SHADOW_HEIGHT_DP = 8;

    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0x66000000, 0x00000000});
    private boolean shadowVisible = true;
    /** The view last drawn as the pinned row, reused for the next one (pinned rows share a view type). */
    private View pinnedView;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int position = findPinnedPosition(getFirstVisiblePosition());
        if (position < 0 || (position == getFirstVisiblePosition() && getChildCount() > 0
                && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        View view = getPinnedView(position);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        view.draw(canvas);
        if (shadowVisible) {
            int height = (int) (SHADOW_HEIGHT_DP * getResources().getDisplayMetrics().density);
            shadow.setBounds(0, view.getHeight(), view.getWidth(), view.getHeight() + height);
            shadow.draw(canvas);
        }
        canvas.restore();
    }

    /** The last pinned row at or above the position, or -1. */
    private int findPinnedPosition(int from) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionListAdapter) || from >= adapter.getCount()) {
            return -1;
        }
        for (int i = from; i >= 0; i--) {
            if (((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The pinned row's view, built and laid out at the list's width. */
    private View getPinnedView(int position) {
        pinnedView = getAdapter().getView(position, pinnedView, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        return pinnedView;
    }
}
