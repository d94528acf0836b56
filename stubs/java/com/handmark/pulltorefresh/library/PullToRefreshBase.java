// Stand-in for Chris Banes' PullToRefresh (com.handmark.pulltorefresh.library, not served): a small working
// replacement with only the members the app calls. A downward pull, while the wrapped view is scrolled to its top,
// shows a progress bar and calls the OnRefreshListener; onRefreshComplete hides it. Children declared in the layout go
// into the wrapped view. In Mode.BOTH an upward pull at the end of the wrapped view refreshes too; an OnRefreshListener2
// hears which pull it was. Mode.DISABLED refreshes on no pull.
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

    /** The listener that tells a pull down (at the start) from a pull up (at the end). */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Which pulls refresh: down from the start, both ways, or none. */
    public enum Mode {
        PULL_FROM_START, BOTH, DISABLED
    }

    /** How far (in dp) the finger must pull down before a release refreshes. */
    private static final int PULL_DISTANCE_DP = 60;

    private final T refreshableView;
    private final ProgressBar header;
    private final int touchSlop;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private Mode mode = Mode.PULL_FROM_START;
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

    public final T getRefreshableView() {
        return refreshableView;
    }
    /** Whether the wrapped view shows its top, so that a downward pull means "refresh". */
    protected abstract boolean isReadyForPull();

    /** Whether the wrapped view shows its end, so that an upward pull means "load more" (Mode.BOTH). */
    protected boolean isReadyForPullEnd() {
        return false;
    }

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

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener2 = listener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** Between a pull that refreshes and onRefreshComplete. */
    public boolean isRefreshing() {
        return refreshing;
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
                if (!refreshing && mode != Mode.DISABLED && isReadyForPull() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                } else if (!refreshing && mode == Mode.BOTH && isReadyForPullEnd() && downY - ev.getY() > touchSlop) {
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
                float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (dragging && pulled > distance) {
                    refreshing = true;
                    header.setVisibility(VISIBLE);
                    if (listener2 != null) {
                        listener2.onPullDownToRefresh(this);
                    } else if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (dragging && -pulled > distance) {
                    refreshing = true;
                    if (listener2 != null) {
                        listener2.onPullUpToRefresh(this);
                    }
                }
                dragging = false;
                return true;
            default:
                return dragging;
        }
    }
}
