/*
 * Like and comment callbacks for class-circle topics; the two default methods used by the floating
 * popup only forward to onLike and onComment.
 */
package com.obteria.macyandlarry.adapter2;

import android.view.View;

import com.obteria.macyandlarry.entity.Topic;

/**
 * 班级圈话题的点赞和评论。
 */
public interface TopicActionListener {
    void onLike(View itemView, Topic topic, boolean like);

    void onComment(View itemView, View v, Topic topic, int groupPosition);

    /** 赞、评论浮动框(BJQFloatPop)里的赞：同 onLike */
    default void onLikeClicked(View v, Topic topic, boolean like) {
        onLike(v, topic, like);
    }

    /** 赞、评论浮动框(BJQFloatPop)里的评论：同 onComment */
    default void onCommentClicked(View itemView, View v, Topic topic, int position) {
        // The popup's position argument arrives here as groupPosition.
        onComment(itemView, v, topic, position);
    }
}
