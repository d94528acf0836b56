/*
 * Base class for bottom popups that list text rows under a title, one row per string. A subclass
 * builds the strings and calls show. The row's index travels as its tag to the listener set with
 * setConfimListener. The cancel button closes the popup, and dismiss closes it from outside.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obteria.macyandlarry.R;

import java.util.List;

/**
 * 底部的单选列表弹窗(DDNSPop、RelationAcountPop)：标题下每项一行。点中的一行以其序号（Integer）作为 tag 交给确认监听。
 */
public abstract class SelectListPop {

    /**
     * Holds the popup from the latest show call, so dismiss closes the one currently on screen.
     */
    private PopupWindow popupWindow;
    /**
     * Read when a row is tapped, not when it is built, so a listener set after show still receives
     * the taps.
     */
    private View.OnClickListener confimListener;

    public void setConfimListener(View.OnClickListener listener) {
        this.confimListener = listener;
    }

    protected void show(View anchor, Context context, int title, List<String> rows) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(R.layout.pop_select_list, null);
        ((TextView) content.findViewById(R.id.pop_title)).setText(title);
        LinearLayout list = (LinearLayout) content.findViewById(R.id.pop_list);
        for (int i = 0; i < rows.size(); i++) {
            TextView row = (TextView) inflater.inflate(R.layout.item_pop_select, list, false);
            row.setText(rows.get(i));
            // Boxed to an Integer. The listener reads it back with (Integer) v.getTag() as a
            // zero-based position.
            row.setTag(i);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row does not close the popup. The listener has to call dismiss if
                    // the popup should go away.
                    if (confimListener != null) {
                        confimListener.onClick(v);
                    }
                }
            });
            list.addView(row);
        }
        content.findViewById(R.id.pop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Focusable, so the popup takes key and touch input while it is open.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable lets outside touches and the back key close the popup on older
        // platforms. Here that drawable is fully transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        // Safe to call before any show or twice in a row. It does nothing unless a popup is on
        // screen.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
