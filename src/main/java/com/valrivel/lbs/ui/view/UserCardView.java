/*
 * Card view that inflates its own layout and, once at construction, fills in the holder's name and
 * the card's mobile number from a PingAnTongUserTable.
 */
package com.valrivel.lbs.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.valrivel.lbs.datafactory.table.PingAnTongUserTable;

/**
 * 定位界面底部的辅卡用户卡片：姓名、卡的手机号。
 */
public class UserCardView extends FrameLayout {

    public UserCardView(Context context, PingAnTongUserTable user) {
        super(context);
        // Attaching with true makes the inflated layout a child of this frame, so the findViewById
        // calls below can find the fields.
        LayoutInflater.from(context).inflate(R.layout.view_lbs_user_card, this, true);
        ((TextView) findViewById(R.id.card_user_name)).setText(user.getCardname());
        ((TextView) findViewById(R.id.card_user_mobile)).setText(user.getStumobile());
    }
}
