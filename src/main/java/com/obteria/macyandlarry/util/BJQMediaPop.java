/*
 * Shows a full-screen popup whose list displays each item of type T by its toString text. Item
 * clicks go to the AdapterView listener registered before showActionWindow. A touch anywhere
 * outside the list's on-screen bounds closes the popup. The adapter built for the latest showing
 * is exposed through getAdapter.
 */
package com.obteria.macyandlarry.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.valrivel.common.adapter.BaseListAdapter;
import com.valrivel.common.adapter.ViewHolder;

import java.util.List;

public class BJQMediaPop<T> {

    PopupWindow                            popupWindow;
    ListView               mContentListView = null;
    Object                    mData;
    int                    width            = 0;
    private BaseAdapter              actionAdapter;
    private OnClickListener   listener;
    AdapterView.OnItemClickListener itemclickListener;
    View.OnClickListener clickListener;

    public BJQMediaPop() {
    }

    /**
     * 获取弹出view
     */
    @SuppressLint("ResourceAsColor")
    private View getFsView(Context ctx, List<T> data) {
        LayoutInflater mLayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mLayoutInflater.inflate(R.layout.pop_bjq, null);
        mContentListView = (ListView) v.findViewById(R.id.lv_pop);
        actionAdapter = new ActionAdapter(ctx, data);
        mContentListView.setAdapter(actionAdapter);
        // The listener is read when the view is built, so setOnItemClickListener must be called
        // before showActionWindow to have any effect.
        mContentListView.setOnItemClickListener(itemclickListener);
        // 获取焦点
        mContentListView.requestFocus();
        return v;
    }

    /**
     * Tests the raw screen point against the view's on-screen bounds, edges included; e.g. a list
     * at y 800 that is 600 high accepts raw y from 800 to 1400, so a touch at y 700 counts as
     * outside.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int h = view.getHeight();
        int w = view.getWidth();
        return !(ev.getRawX() < x || ev.getRawX() > (x + w) || ev.getRawY() < y || ev.getRawY() > (y + h));

    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Null until showActionWindow has run once; afterwards it is the adapter of the most recent
     * showing.
     */
    public BaseAdapter getAdapter() {
        return actionAdapter;
    }

    public void setItemClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        this.itemclickListener = clickListener;
    }

    public void showActionWindow(View parent, Context ctx, List<T> data) {
        final View contentView = getFsView(ctx, data);
        // The window fills the screen, so the content view also receives touches outside the list,
        // which the touch listener below uses to close it.
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // 设置弹窗动画
        popupWindow.setAnimationStyle(R.style.AnimationPreview);

        // 设置获取焦点
        popupWindow.setFocusable(true);
        // 点击其他地方收起弹窗
        popupWindow.setOutsideTouchable(true);
        // 设置默认透明色主题
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.alpha(128)));

        contentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final View menu = contentView.findViewById(R.id.lv_pop);
                if (!inRangeOfView(menu, event)) {
                    popupWindow.dismiss();
                }
                // Returns true, so every touch reaching the content view is consumed, whether or
                // not it closed the popup.
                return true;
            }
        });

        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

    }

    private class ActionAdapter extends BaseListAdapter<T> {

        public ActionAdapter(Context c, List<T> datas) {
            super(c, datas);
        }

        @Override
        protected View bindView(int position, View v, ViewGroup parent) {
            View view = v;
            // A recycled row view is reused; a new one is inflated only when none is passed in.
            if (view == null) {
                view = mInflater.inflate(R.layout.popup_listview_item, null);
            }
            TextView text = (TextView) ViewHolder.get(view, android.R.id.text1);
            T action = getItem(position);
            // The label comes from toString, so T needs a meaningful toString for a readable row.
            text.setText(action.toString());
            return view;
        }
    }

}
