/*
 * Turns a ViewPager into an advert carousel that moves forward one page every four seconds and
 * wraps from the last page to the first. A single Runnable, slideTask, reposts itself after each
 * step. Every path that starts it first removes any pending copy, so at most one chain runs at a
 * time. The chain runs only while the view is attached and the adapter has two or more pages.
 */
package com.obteria.macyandlarry.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.obteria.macyandlarry.adapter.AdvertisingAdapter;

/**
 * 广告轮播：显示 AdvertisingAdapter 的页，显示在窗口上时每隔几秒自动翻到下一页(最后一页后回到第一页)。
 */
public class SlideShowView extends ViewPager {

    /** 自动翻页的间隔 */
    private static final long SLIDE_INTERVAL = 4000;

    /**
     * Moves one page, then schedules itself again. Once the adapter has fewer than two pages, it
     * stops rescheduling and the chain ends.
     */
    private final Runnable slideTask = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // With 3 pages and the current page at 2, (2 + 1) % 3 gives 0, so the carousel
                // wraps back to the first page.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
                postDelayed(this, SLIDE_INTERVAL);
            }
        }
    };

    public SlideShowView(Context context) {
        super(context);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 显示 adapter 的广告(数据换过后再次调用)，从第一页开始；多于一页时轮播 */
    public void setup(Context context, AdvertisingAdapter adapter) {
        // The same adapter is not set again, because it only needs to refresh its pages. A new
        // adapter replaces the old one.
        if (getAdapter() != adapter) {
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        setCurrentItem(0, false);
        // Cancels a pending step, so that calling setup again does not start a second, faster
        // chain.
        removeCallbacks(slideTask);
        if (adapter.getCount() > 1) {
            postDelayed(slideTask, SLIDE_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts sliding when the view returns to a window, because detaching cancelled the
        // pending step.
        removeCallbacks(slideTask);
        if (getAdapter() != null && getAdapter().getCount() > 1) {
            postDelayed(slideTask, SLIDE_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-posting task so it does not keep running while the view is off screen.
        removeCallbacks(slideTask);
        super.onDetachedFromWindow();
    }
}
