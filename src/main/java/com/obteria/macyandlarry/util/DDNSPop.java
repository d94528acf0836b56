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
import com.obteria.macyandlarry.entity.Domain;

import java.util.List;

/**
 * 单位（服务域名）选择弹窗。点中的一行以其序号（Integer）作为 tag 交给确认监听。
 */
public class DDNSPop {

    private PopupWindow popupWindow;
    private View.OnClickListener confimListener;

    public void setConfimListener(View.OnClickListener listener) {
        this.confimListener = listener;
    }

    public void showActionWindow(View anchor, Context context, List<Domain> domains) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(R.layout.pop_select_list, null);
        ((TextView) content.findViewById(R.id.pop_title)).setText(R.string.select_domain);
        LinearLayout list = (LinearLayout) content.findViewById(R.id.pop_list);
        for (int i = 0; i < domains.size(); i++) {
            TextView row = (TextView) inflater.inflate(R.layout.item_pop_select, list, false);
            row.setText(domains.get(i).getAreaName());
            row.setTag(i);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
