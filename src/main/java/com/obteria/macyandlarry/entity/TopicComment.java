/*
 * A comment on a class-circle post. buildComment renders it the same way ThemeComment renders its
 * replies: the name is tinted, then a full-width colon, then the content.
 */
package com.obteria.macyandlarry.entity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.obteria.macyandlarry.R;

import java.io.Serializable;

/**
 * 班级圈话题下的一条评论。
 */
public class TopicComment implements Serializable {
    /** 评论人姓名 */
    public String truename;
    public String content;

    /** 显示为“姓名：内容”，姓名用醒目的颜色 */
    public void buildComment(Context context, TextView textView) {
        // Nulls become empty strings; the span runs from 0 to the name's length, so for truename
        // 李四 only the first two characters are tinted.
        String name = truename == null ? "" : truename;
        SpannableString text = new SpannableString(name + "：" + (content == null ? "" : content));
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.topic_name)), 0,
                name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
    }
}
