/*
 * Callbacks from one row of the homework history list: its attachment, its accept button, or the
 * row itself.
 */
package com.obteria.macyandlarry.adapter2;

import android.view.View;

import com.obteria.macyandlarry.entity.HWContent;

/**
 * 作业历史列表的一行：点了附件(图片时 parentView 的 tag 为这一行的全部图片)、"接收"或这一行本身。
 */
public interface HWItemClickListener {
    void onAttachClick(View parentView, View v, Integer position, Object item);

    void onAcceptClick(HWContent content);

    void onItemClick(HWContent content);
}
