/*
 * Draws one circle per page of a ViewPager, centred as a row inside the view, and fills the circle
 * of the selected page. setViewPager must be called before anything is drawn. It registers the
 * view as a page listener and reads the starting page. onPageSelected then keeps currentPage
 * current and redraws.
 */
package com.obteria.macyandlarry.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** A row of circles under a ViewPager: one per page, the current one filled. */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Four density-independent pixels; at density 2 this is 8 px.
     */
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        // The outline is a quarter of the radius wide: 1 dp, or 2 px at density 2.
        strokePaint.setStrokeWidth(radius / 4);
        strokePaint.setColor(0xFF9E9E9E);
        fillPaint.setColor(0xFF2E7D32);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Each call adds another listener to the pager; the indicator never removes one.
        viewPager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a pager or adapter there is nothing to count, so nothing is drawn.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Centres are three radii apart: an 8 dp circle followed by a 4 dp gap.
        float step = radius * 3;
        // This is the first centre, chosen so the row is balanced around the middle. For example,
        // a width of 300 px, a radius of 8 and 5 pages give a left of (300 - 24 × 4) / 2 = 102.
        // The centres are then 102, 126, 150, 174 and 198, around 150.
        float left = (getWidth() - step * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + step * i;
            // The fill and the outline are drawn as two passes over the same circle. Unselected
            // circles use pagePaint's colour, which only setPageColor changes.
            canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : pagePaint);
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
