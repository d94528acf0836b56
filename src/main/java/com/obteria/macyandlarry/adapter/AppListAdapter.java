/*
 * Reuses AppGridAdapter's binding with a one-row list layout instead of the grid cell.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;

import com.obteria.macyandlarry.R;

/**
 * 应用页第二、三栏的应用：小图标和名称一行，有新内容的带“新”角标。
 */
public class AppListAdapter extends AppGridAdapter {

    public AppListAdapter(Context context) {
        super(context, R.layout.item_app_list);
    }
}
