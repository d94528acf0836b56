/*
 * Callback to delete one's own topic, given with its group position.
 */
package com.obteria.macyandlarry.adapter2;

import com.obteria.macyandlarry.entity.Topic;

/**
 * 删除自己发表的班级圈话题。
 */
public interface TopicDeleteListener {
    void onDelete(Topic topic, int groupPosition);
}
