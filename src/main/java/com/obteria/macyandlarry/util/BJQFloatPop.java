/*
 * Shows a small popup with like and comment actions for one topic, placed to the left of an anchor
 * view. The pop keeps its own liked flag, flips it on each like click and passes the new value to
 * the TopicActionListener. Comment clicks forward the row view and position given to the
 * constructor. Both actions close the popup, and locateView turns the anchor into the screen
 * rectangle used for placement.
 */
package com.obteria.macyandlarry.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter2.TopicActionListener;
import com.obteria.macyandlarry.entity.Topic;

public class BJQFloatPop {

    PopupWindow   popupWindow;
    int           width = 0;
    private Topic topic;
    private TopicActionListener mfloatPopListener;
    private boolean misLiked;
    private int pos;
    private View convertView;

    /**
     * convertView and pos play no part in layout here; they are forwarded unchanged to
     * onCommentClicked.
     */
    public BJQFloatPop(View convertView, Topic topic, boolean isLiked, int pos) {
        this.misLiked = isLiked;
        this.topic = topic;
        this.pos = pos;
        this.convertView = convertView;
    }

    /**
     * 获取弹出view
     */
    @SuppressLint("ResourceAsColor")
    private View getFsView(Context ctx) {

        LayoutInflater mLayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mLayoutInflater.inflate(R.layout.pop_bjq_float, null);
        TextView likeView = (TextView) v.findViewById(R.id.tv_like);
        TextView commentView = (TextView) v.findViewById(R.id.tv_comment);

        likeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                // Flipped before the callback, so the listener gets the new state: a pop created
                // with isLiked false reports true on the first click and false on the next.
                misLiked = !misLiked;
                if (mfloatPopListener != null) {
                    mfloatPopListener.onLikeClicked(v, topic, misLiked);
                }
                dismiss();
            }

        });

        commentView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (mfloatPopListener != null) {
                    mfloatPopListener.onCommentClicked(convertView, v, topic, pos);
                }
            }

        });

        return v;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 定位view
     */
    public Rect locateView(View view) {
        // Returns null when the view is null or getLocationOnScreen throws NullPointerException;
        // otherwise returns the view's bounds in screen pixels.
        int offsetY = 0;// 纵向偏移，需要时可调整
        Rect loc = null;
        int[] location = new int[2];
        if (view == null) {
            return loc;
        }
        try {
            view.getLocationOnScreen(location);
        } catch (NullPointerException e) {
            return loc;
        }
        loc = new Rect();
        loc.left = location[0];
        loc.top = location[1] + offsetY;
        // Right and bottom come from the size, e.g. a view at (600, 400) sized 80x40 gives the
        // rectangle (600, 400) to (680, 440).
        loc.right = loc.left + view.getWidth();
        loc.bottom = loc.top + view.getHeight();
        return loc;
    }

    public void setFLoatPopListener(TopicActionListener listener) {
        this.mfloatPopListener = listener;
    }

    public void showActionWindow(View parent, Context ctx) {
        View contentView = getFsView(ctx);
        int contentWidth = ctx.getResources().getDimensionPixelOffset(R.dimen.popupWindow_width);
        // -2 is the value of LayoutParams.WRAP_CONTENT, so the height follows the content while
        // the width is fixed by the dimen.
        popupWindow = new PopupWindow(contentView, contentWidth, -2);

        // 设置弹窗动画
        popupWindow.setAnimationStyle(R.style.AnimationPreview);

        // 设置获取焦点
        popupWindow.setFocusable(true);
        // 点击其他地方收起弹窗
        popupWindow.setOutsideTouchable(true);
        // 设置默认透明色主题
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.alpha(128)));

        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        int xOffset = (int) ctx.getResources().getDimension(R.dimen.popupWindow_margin);
        // The popup's x is the anchor's left minus the popup width minus the margin, e.g. 600 -
        // 300 - 10 = 290, and its top lines up with the anchor's top; parent must be non-null,
        // since this rectangle is used without a check.
        Rect anchorLoc = locateView(parent);
        int anchorHeight = parent.getHeight();
        int anchorWidth = parent.getWidth();

        // 显示在锚点view的左侧
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, anchorLoc.left - contentWidth - xOffset, anchorLoc.top);

    }
}
