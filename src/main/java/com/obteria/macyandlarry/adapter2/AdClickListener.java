package com.obteria.macyandlarry.adapter2;

import android.view.View;

/**
 * 点了一张广告：view 的 tag 为该广告(AdertisingItem)。
 */
public interface AdClickListener {
    void onClick(View view);
}
