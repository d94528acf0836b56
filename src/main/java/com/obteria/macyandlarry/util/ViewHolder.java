/*
 * Finds a child view of a list item by id. It forwards to the common adapter library's
 * ViewHolder.get, and the return type is inferred from the caller's assignment.
 */
package com.obteria.macyandlarry.util;

import android.view.View;

/**
 * 列表项中控件的查找，缓存在列表项上(同 com.valrivel.common.adapter.ViewHolder)。
 */
public class ViewHolder {

    public static <T extends View> T get(View view, int id) {
        return com.valrivel.common.adapter.ViewHolder.get(view, id);
    }
}
