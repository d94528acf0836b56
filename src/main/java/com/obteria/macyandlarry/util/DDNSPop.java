/*
 * Lists the domains' area names in the same order as the domains, so the row index handed to the
 * confirm listener points back into the same domains list.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.view.View;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.Domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 单位（服务域名）选择弹窗。点中的一行以其序号（Integer）作为 tag 交给确认监听。
 */
public class DDNSPop extends SelectListPop {

    public void showActionWindow(View anchor, Context context, List<Domain> domains) {
        List<String> names = new ArrayList<String>();
        for (Domain domain : domains) {
            names.add(domain.getAreaName());
        }
        show(anchor, context, R.string.select_domain, names);
    }
}
