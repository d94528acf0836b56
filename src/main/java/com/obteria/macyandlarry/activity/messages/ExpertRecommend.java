/*
 * Recommendation list screen: it supplies message type 5 and the expert-recommend title to
 * RecommendListActivity, which provides the list behaviour.
 */
package com.obteria.macyandlarry.activity.messages;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.RecommendListActivity;

/**
 * 教学推荐：收到的教学推荐消息(类型 5)。
 */
public class ExpertRecommend extends RecommendListActivity {

    @Override
    protected int getMessageType() {
        return 5;
    }

    @Override
    protected int getTitleRes() {
        return R.string.expert_recommend_title;
    }
}
