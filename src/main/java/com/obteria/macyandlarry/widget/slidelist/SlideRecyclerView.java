/*
 * RecyclerView subclass used for the number list. It adds nothing beyond the two constructors that
 * code and layout inflation need.
 */
package com.obteria.macyandlarry.widget.slidelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 号码列表(学生卡通讯录)。行上的操作(删除)由点行打开，列表本身同 RecyclerView。
 */
public class SlideRecyclerView extends RecyclerView {

    public SlideRecyclerView(Context context) {
        super(context);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
