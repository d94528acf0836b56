/*
 * Forwards any click to the TracksActivity's showCalendar, whatever view was clicked.
 */
package com.valrivel.lbs.ui.activity;

import android.view.View;

/**
 * 日历按钮：打开日历选日期。
 */
class CalendarClickListener implements View.OnClickListener {

    private final TracksActivity activity;

    CalendarClickListener(TracksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showCalendar();
    }
}
