/*
 * Throttles clicks per view by storing the last accepted click time in the view's tag.
 */
package com.obteria.macyandlarry.util;

import android.os.SystemClock;
import android.view.View;

import com.obteria.macyandlarry.R;

/**
 * 防止连续点击。
 */
public class ClickUtil {
    private static final long INTERVAL_MS = 800;

    /**
     * 这次点击是否该处理：同一控件在 INTERVAL_MS 内的再次点击返回 false，其余返回 true(上次处理的时间记在控件上)。
     */
    public static boolean isRepeatClick(View view) {
        long now = SystemClock.elapsedRealtime();
        Object last = view.getTag(R.id.tag_last_click);
        // Rejected clicks leave the tag unchanged, so with clicks at 0, 500 and 900 ms only 0 and
        // 900 are handled.
        if (last instanceof Long && now - (Long) last < INTERVAL_MS) {
            return false;
        }
        view.setTag(R.id.tag_last_click, now);
        return true;
    }
}
