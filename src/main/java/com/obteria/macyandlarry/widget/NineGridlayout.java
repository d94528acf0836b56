/*
 * Lays out up to nine attachment thumbnails as square cells, three per row. setImagesData rebuilds
 * one ImageView per attachment, wires its click to the internal listener and starts its thumbnail
 * load; onMeasure and onLayout then share cellSize so measured and placed cells match.
 */
package com.obteria.macyandlarry.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.valrivel.common.adapter.BaseListAdapter;

import java.util.List;

/**
 * 九宫格图片：最多 9 张，每行 3 张的方格。点击一张时把(本控件, 图片, 位置, 附件)交给监听。
 */
public class NineGridlayout extends ViewGroup {
    private static final int COLUMNS = 3;
    private static final int MAX = 9;
    private final int gap;
    private BaseListAdapter.OnInternalClickListener clickListener;

    public NineGridlayout(Context context) {
        this(context, null);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4 dp gap in pixels: at density 2 it is 8 px.
        gap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setInternalClickLisener(BaseListAdapter.OnInternalClickListener listener) {
        clickListener = listener;
    }

    public void setImagesData(List<AttachDescription> list) {
        removeAllViews();
        // A null list clears the grid; beyond nine items only the first nine show.
        int count = Math.min(list == null ? 0 : list.size(), MAX);
        for (int i = 0; i < count; i++) {
            final int position = i;
            final AttachDescription item = list.get(i);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after the data.
                    if (clickListener != null) {
                        clickListener.OnInternalClick(NineGridlayout.this, v, position, item);
                    }
                }
            });
            addView(image);
            String url = item.getThumbImgUrl();
            if (!TextUtils.isEmpty(url)) {
                // Server-relative "/cache" paths get the download base URL; other absolute paths
                // are local files. "/cache" is tested first because it also starts with "/".
                if (url.startsWith("/cache")) {
                    url = Init.getInstance().getDownLoadBaseUrl() + url;
                } else if (url.startsWith("/")) {
                    url = "file://" + url;
                }
                ImageLoader.getInstance().displayImage(url, image, ImgOptionBuilder.getThumbImgOptions());
            }
        }
        requestLayout();
    }

    private int cellSize(int width) {
        // Example: width 320, no padding, gap 8 gives (320 - 16) / 3 = 101 px cells.
        return (width - getPaddingLeft() - getPaddingRight() - gap * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        // Rounds up: four children make (4 + 2) / 3 = 2 rows; none make 0.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        // Two rows of 101 px with an 8 px gap give 210 plus padding; an empty grid is 0 high,
        // padding included.
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width actually given, which matches the measured one when the parent keeps it.
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            // Child i goes to column i % 3 and row i / 3: child 4 sits in column 1, row 1, left at
            // paddingLeft + cell + gap.
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + gap);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
