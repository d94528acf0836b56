/*
 * Callbacks from one micro-lesson homework row: open the lesson, or start its training.
 */
package com.obteria.macyandlarry.adapter2;

import com.obteria.macyandlarry.entity.HWContent;

/**
 * 微课作业的一行：点了"学微课"或"做训练"。
 */
public interface HwWeikeActionListener {
    void onWeikeClick(HWContent content);

    void onXunlianClick(HWContent content);
}
