// Stand-in for Chris Banes' PullToRefresh (com.handmark.pulltorefresh.library, not served): a small working
// replacement with only the members the app calls. A downward pull, while the wrapped view is scrolled to its top,
// shows a progress bar and calls the OnRefreshListener; onRefreshComplete hides it. Children declared in the layout go
// into the wrapped view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** How far (in dp) the finger must pull down before a release refreshes. */
    private static final int PULL_DISTANCE_DP = 60;

    private final T refreshableView;
    private final ProgressBar header;
    private final int touchSlop;
    private OnRefreshListener<T> listener;
    private float downY;
    private boolean dragging;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new ProgressBar(context);
        header.setVisibility(GONE);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    protected final T getRefreshableView() {
        return refreshableView;
    }
    /** Whether the wrapped view shows its top, so that a downward pull means "refresh". */
    protected abstract boolean isReadyForPull();

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && isReadyForPull() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float pulled = ev.getY() - downY;
                if (dragging && pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                    refreshing = true;
                    header.setVisibility(VISIBLE);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                }
                dragging = false;
                return true;
            default:
                return dragging;
        }
    }
}
