/*
 * Toggles LbsActivity's member list on each button click and keeps the button's selected state
 * matching whether the list is now shown.
 */
package com.valrivel.lbs.ui.activity;

import android.view.View;
import android.widget.Button;

/**
 * 成员按钮：展开或收起成员列表，按钮在列表展开时为选中状态。
 */
class DialButtonListener implements View.OnClickListener {

    private final LbsActivity activity;
    private final Button button;

    DialButtonListener(LbsActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // Any visibility other than VISIBLE, including GONE or INVISIBLE, counts as hidden, so a
        // click from either state shows the list.
        boolean show = activity.membersLayout.getVisibility() != View.VISIBLE;
        activity.setMemberListVisible(show);
        button.setSelected(show);
    }
}
