/*
 * Handles a calendar date pick in TracksActivity. It stores the date as the title and closes the
 * calendar. If a student is selected, it clears the shown tracks and requests that card's tracks
 * for the day.
 */
package com.valrivel.lbs.ui.activity;

import android.support.v4.util.ArrayMap;
import android.view.View;

import com.roomorama.caldroid.CaldroidListener;
import com.valrivel.lbs.logic.http.AreaRequestService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 选定日期：关闭日历，清掉已显示的轨迹，查询该卡这一天的轨迹。
 */
class TracksDateListener extends CaldroidListener {

    private final TracksActivity activity;

    TracksDateListener(TracksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectDate(Date date, View view) {
        // The title doubles as the request date, formatted as a four-digit year, two-digit month
        // and two-digit day joined by dashes.
        activity.title = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
        activity.calendarDialog.dismiss();
        // Without a selected student, the title still changes, but old tracks stay and no request
        // is sent.
        if (activity.student == null) {
            return;
        }
        // Tracks are cleared before the request, so results from an earlier date are not mixed
        // with the new ones.
        activity.resetTracks();
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("cardId", activity.student.getCardid());
        params.put("date", activity.title);
        AreaRequestService.getInstance().requestTracks(activity, params, activity.responseListener,
                activity.errorListener);
    }
}
