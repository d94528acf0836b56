/*
 * Callbacks a theme list sends to its host for reply, remind, mark-read, attachment and comment
 * taps. The View and position arguments come from the tapped row.
 */
package com.obteria.macyandlarry.adapter.callback;

import android.view.View;

import com.obteria.macyandlarry.entity.MessageTheme;

/**
 * 通知主题列表中的操作。
 */
public interface OnThemeActionListener {
    void onReplyClick(View itemView, int index, MessageTheme theme);

    void onRemindClick(MessageTheme theme);

    void onMarkReadClick(MessageTheme theme);

    /** 点击了主题的一个附件(图片或语音) */
    void onAttachClick(View parentV, View v, Integer position, Object values);

    void onCommentClick(View childView, int groupPosition, int childPosition);
}
