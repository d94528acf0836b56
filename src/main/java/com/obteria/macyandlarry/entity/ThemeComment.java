/*
 * One reply under a notice theme, whose extra fields also carry homework marking. buildComment
 * renders the sender name and content into a TextView, with the name tinted.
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
 * 通知主题下的一条回复。
 */
public class ThemeComment implements Serializable {
    /** 回复人姓名 */
    public String sender_name;
    public String content;
    /** 作业批改：批改人的编号和姓名，时间，所批改的提交(MessageTheme.id)，批注的图片 */
    public String user_id;
    public String true_name;
    public String create_at;
    public String theme_id;
    /**
     * Holds the marked images; it is reached only through the getter and setter below.
     */
    private java.util.List<AttachDescription> attach_list;

    public java.util.List<AttachDescription> getAttach_list() {
        return attach_list;
    }

    public void setAttach_list(java.util.List<AttachDescription> attach_list) {
        this.attach_list = attach_list;
    }

    /** 显示为“姓名：内容”，姓名用醒目的颜色 */
    public void buildComment(Context context, TextView textView) {
        // Null name and content become empty strings, so the text never shows "null".
        String name = sender_name == null ? "" : sender_name;
        // For example, name 张三 and content 好 give "张三：好".
        SpannableString text = new SpannableString(name + "：" + (content == null ? "" : content));
        // The span runs from 0 to the length of the same name string, so it covers exactly the
        // name: characters 0 and 1 in the example above.
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.topic_name)), 0,
                name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
    }
}
