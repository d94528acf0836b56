/*
 * One class-circle post. getTotalComment creates the comment list on demand, and setLikeUsers
 * writes the names of the people who liked it into a TextView.
 */
package com.obteria.macyandlarry.entity;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈的一个话题：发表人、内容(HTML)、附件、时间(yyyyMMddHHmmss)、点赞和评论。
 */
public class Topic implements Serializable {
    /** 话题的编号(点赞、评论、删除时交给服务) */
    public String topicId;
    /** 发表人的登录名 */
    public String username;
    /** 发表人姓名 */
    public String truename;
    public String content;
    public String createtime;
    public List<TopicAttach> cattList;
    public int likenum;
    public int replynum;
    /** 班级圈有新话题(作业页的班级圈角标) */
    public boolean isnet;
    /** 点赞人的姓名 */
    public List<String> plList;
    public List<TopicComment> commentList;

    /** 全部评论，没有时为空列表 */
    public List<TopicComment> getTotalComment() {
        // The new list is stored in the field on the first call, so every later caller gets the
        // same instance instead of null.
        if (commentList == null) {
            commentList = new ArrayList<TopicComment>();
        }
        return commentList;
    }

    /** 点赞的人：“♥ 甲，乙” */
    public void setLikeUsers(Context context, TextView textView) {
        textView.setText("\u2665 " + (plList == null ? "" : TextUtils.join("，", plList)));
    }
}
