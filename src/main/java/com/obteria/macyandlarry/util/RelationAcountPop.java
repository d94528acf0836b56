/*
 * Turns each linked account into one display row and shows the rows in the shared bottom list
 * popup under a fixed title. Rows keep the order of the friends list, so the index that the
 * confirm listener gets as the row's tag points straight back into that list.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个关联帐号时的帐号选择弹窗。点中的一行以其序号（Integer）作为 tag 交给确认监听。
 */
public class RelationAcountPop extends SelectListPop {

    public void showActionWindow(View anchor, Context context, List<Friend> friends) {
        List<String> names = new ArrayList<String>();
        for (Friend friend : friends) {
            String name = friend.getRegisterName();
            if (!TextUtils.isEmpty(friend.getRealName())) {
                // With a real name the row reads like "Lee (lee01)". Without one it is only the
                // register name, e.g. "lee01".
                name = friend.getRealName() + " (" + name + ")";
            }
            names.add(name);
        }
        show(anchor, context, R.string.select_relation_account, names);
    }
}
