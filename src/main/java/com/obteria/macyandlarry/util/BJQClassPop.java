/*
 * Shows a bottom popup with a wheel listing classes by name, with the entry whose classId matches
 * the given class preselected. The wheel's changing listener keeps currentValue equal to the shown
 * index. The confirm button closes the popup and hands that index to the registered listener as
 * the clicked view's tag, while cancel only closes the popup.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.SSOClassInfo;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class BJQClassPop {
    PopupWindow                     popupWindow;
    private PopupWindow  pop;
    private WheelView wheel;
    private int           currentValue;
    OnClickListener confirmListener;
    private SSOClassInfo curClassInfos;
    private Context         context;

    /**
     * Compares by classId, so a different object for the same class still counts as selected; with
     * no current class nothing matches and the wheel stays on index 0.
     */
    private boolean isCurSelected(SSOClassInfo item) {
        if (curClassInfos != null) {
            if (curClassInfos.classId.equals(((SSOClassInfo) item).classId)) {//班级id相同则选中
                return true;
            }
        }
        return false;
    }

    public void dismiss() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    public void setConfimListener(OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void showActionWindow(View parent, Context ctx, List<SSOClassInfo> ls, SSOClassInfo classinfo) {
        this.context = ctx;
        this.curClassInfos = classinfo;
        LayoutInflater mLayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //通过LayoutInflater实例化contentView
        View v = mLayoutInflater.inflate(R.layout.pop_select_area, null);
        Button cancleBtn = (Button) v.findViewById(R.id.btn_cancle);
        Button confirmBtn = (Button) v.findViewById(R.id.btn_confirm);
        cancleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a registered listener, confirm does nothing and the popup stays open.
                if (confirmListener != null) {
                    dismiss();
                    // The tag is an index into the list given to showActionWindow, e.g. picking
                    // the third class gives 2.
                    v.setTag(currentValue);
                    confirmListener.onClick(v);
                }
            }
        });
        wheel = (WheelView) v.findViewById(R.id.wheel);
        wheel.setViewAdapter(new TextWheelAdapter(ctx, ls));
        wheel.setVisibleItems(8);
        // Added before the preselection loop, so setCurrentItem there also records the starting
        // index in currentValue; a new wheel starts at 0, and so does currentValue.
        currentValue = 0;
        wheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                currentValue = newValue;
            }
        });
        // Every item is checked, so if several share the current classId the last of them ends up
        // selected.
        for (int j = 0; j < ls.size(); j++) {
            SSOClassInfo item = ls.get(j);
            if (isCurSelected(item)) {
                wheel.setCurrentItem(j);
            }
        }
        pop = new PopupWindow(ctx);
        pop.setContentView(v);
        pop.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        pop.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setAnimationStyle(R.style.AnimBottom);
        // Translucent black background behind the wheel.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        pop.setBackgroundDrawable(dw);
        pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

    }

    private class TextWheelAdapter extends AbstractWheelTextAdapter {
        private int               crurrentPos;
        private List<SSOClassInfo> items;

        protected TextWheelAdapter(Context context, List<SSOClassInfo> items) {
            super(context, R.layout.item_area, R.id.area_name);
            this.items = items;
        }

        @Override
        protected CharSequence getItemText(int index) {
            this.crurrentPos = index;
            return items.get(index).className;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }
    }

}
