/*
 * Recommendation list screen for received messages of type 11, titled from its own string
 * resource.
 */
package com.obteria.macyandlarry.activity;

import com.obteria.macyandlarry.R;

/**
 * 老师推荐：收到的老师推荐消息(类型 11)。
 */
public class TeacherRecommand extends RecommendListActivity {

    @Override
    protected int getMessageType() {
        return 11;
    }

    @Override
    protected int getTitleRes() {
        return R.string.teacher_recommand_title;
    }
}
