/*
 * Shows the student's class time slots in a vertical list, loaded once when the screen is created.
 * It reads the student account and card info from CacheManager, then takes one of two request
 * paths: card info that reports a TianBo e-card goes to TelpoApi, any other card goes to
 * StudentCardApi. Both paths refill the shared patternTimes list, which the adapter reads
 * directly, then call notifyDataSetChanged. The Telpo response arrives as raw JSON, and
 * convertItems turns its per-weekday items into one row per time range. Any request error or empty
 * result switches the screen to the empty layout.
 */
package com.obteria.macyandlarry.activity.ecard;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.ecard.ClassPatternAdapter;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.net.api.StudentCardApi;
import com.obteria.macyandlarry.net.api.TelpoApi;
import com.obteria.macyandlarry.entity.ClassPatternTime;
import com.obteria.macyandlarry.entity.ClassPatternTimeResult;
import com.obteria.macyandlarry.entity.StudentCardInfo;
import com.obteria.macyandlarry.entity.TelpoClassPatternTimeResult;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.DateUtil;
import com.valrivel.utils.LogUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StudentClassPatternActivity extends BaseActivity implements View.OnClickListener {

    /**
     * View references come from initViews, which must run before initList and the load callbacks
     * use them.
     */
    RecyclerView recyclerView;
    LinearLayout contentLayout;
    LinearLayout emptyLayout;

    ClassPatternAdapter adapter;

    /**
     * Shared with the adapter by reference, so it is changed in place with clear and addAll rather
     * than reassigned.
     */
    List<ClassPatternTime> patternTimes = new ArrayList<>();
    /**
     * Indexed by weekday number minus one: 1 maps to index 0 and 7 maps to index 6.
     */
    String[] weekNames = new String[]{"一", "二", "三", "四", "五", "六", "日"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_class_pattern);

        initViews();
        initList();
        // Views and adapter are set up first because the network callbacks write into them.
        loadPatterns();
    }

    void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty_content);
    }


    void initList() {
        initTitleBar();
        setTitleText(R.string.class_mode);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        lm.setOrientation(RecyclerView.VERTICAL);
        adapter = new ClassPatternAdapter(this, patternTimes);
        recyclerView.setAdapter(adapter);
    }


    /**
     * 查询班级上课时段
     */
    void loadPatterns() {
        final String stuNum = CacheManager.getStudentAccount();
        if (TextUtils.isEmpty(stuNum)) {
            showToast(R.string.errinfo_student);
            return;
        }

        // Card info must be cached and carry a card number; without it no request is made and a
        // toast is shown.
        StudentCardInfo info = CacheManager.getStudentCardInfo();
        if (info == null || TextUtils.isEmpty(info.getCard_no())) {
            showToast(R.string.get_student_card_info_failure);
            return;
        }
        // TianBo e-cards are queried by card number on the Telpo service, other cards by student
        // account.
        if (info.isTianBoECard()) {
            loadTelpoPatterns(info.getCard_no());
            return;
        }

        StudentCardApi.getClassPatternTime(this, stuNum, new Response.Listener<ClassPatternTimeResult>() {
            @Override
            public void onResponse(ClassPatternTimeResult result) {
                // A null or empty data list shows the empty layout instead of the list.
                if (result.getData() != null && result.getData().size() > 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    // Replaces any earlier rows rather than appending to them.
                    patternTimes.clear();
                    patternTimes.addAll(result.getData());
                    adapter.notifyDataSetChanged();
                } else {
                    showEmptyState();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showEmptyState();
            }
        });
    }

    @Override
    public void onClick(View view) {

        // No view ids are handled, so every click falls through to the default branch.
        switch (view.getId()) {
            default:
                break;
        }
    }

    private void loadTelpoPatterns(String cardNo) {
        // The account is checked again here because the Telpo request runs only when a student is
        // logged in.
        String stuNum = CacheManager.getStudentAccount();

        if (TextUtils.isEmpty(stuNum)) {
            showToast(R.string.errinfo_student);
            return;
        }
        TelpoApi.getClassPattern(this, cardNo, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // A null body does nothing, so the screen stays in its current state.
                if (result != null) {

                    TelpoClassPatternTimeResult patternTimeResult;
                    // A malformed body is caught and treated like a missing result, which leads to
                    // the empty state.
                    try {
                        patternTimeResult = new Gson().fromJson(result, TelpoClassPatternTimeResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        patternTimeResult = null;
                    }
                    if (patternTimeResult != null && patternTimeResult.getData() != null) {
                        contentLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        patternTimes.clear();
                        // This local list shadows the field, so the field is reached through
                        // StudentClassPatternActivity.this below. convertItems returns null for a
                        // null item list or a bad item; the content layout then stays visible but
                        // the list is empty.
                        List<ClassPatternTime> patternTimes = convertItems(patternTimeResult.getData().getItems());

                        if (patternTimes != null) {
                            StudentClassPatternActivity.this.patternTimes.addAll(patternTimes);
                        }
                        adapter.notifyDataSetChanged();

                    } else {
                        showEmptyState();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showEmptyState();
            }
        });
    }


    /**
     * 按时段合并星期，并按开始、结束时间排序
     */
    public List<ClassPatternTime> convertItems(List<TelpoClassPatternTimeResult.DataDTO.ItemsDTO> items) {
        List<ClassPatternTime> classPatternTimes = new ArrayList<>();
        // LinkedHashMap keeps time ranges in first-seen order before the sort, and merges repeats
        // of the same range.
        Map<String, String> map = new LinkedHashMap<>();
        if (items == null) {
            return null;
        }
        for (int i = 0; i < items.size(); i++) {
            TelpoClassPatternTimeResult.DataDTO.ItemsDTO item = items.get(i);
            // One null item or blank time range drops the whole result.
            if (item == null || TextUtils.isEmpty(item.getDatetime())) {
                return null;
            }
            String key = item.getDatetime();
            if (map.containsKey(key)) {
                // Weekdays for the same range are joined with a full-width comma, the same
                // separator the split below uses. For example, "08:00~09:00" with weekday 3 and
                // then weekday 1 becomes "3，1".
                String weekdays = map.get(key) + "，" + item.getWeekdays();
                map.put(key, weekdays);
            } else {
                map.put(key, item.getWeekdays() + "");
            }
        }

        classPatternTimes.clear();
        for (Map.Entry<String, String> entry : map.entrySet()) {

            ClassPatternTime classPatternTime = new ClassPatternTime();
            classPatternTime.setTime(entry.getKey());
            String weeks = entry.getValue();
            try {
                StringBuilder week = new StringBuilder();
                if (weeks != null) {
                    // The sort compares strings, which gives numeric order for single digits 1 to
                    // 7, so "3，1" becomes ["1","3"].
                    List<String> weekNumStrs = Arrays.asList(weeks.split("，"));
                    Collections.sort(weekNumStrs, new Comparator<Object>() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareStrings((String) o1, (String) o2);
                        }

                        public int compareStrings(String s1, String s2) {
                            return s1.compareTo(s2);
                        }
                    });
                    for (int i = 0; i < weekNumStrs.size(); i++) {
                        // A weekday that is not a number from 1 to 7 throws here. The catch below
                        // then skips this time range, because it is only added after the loop
                        // ends.
                        week.append(weekNames[Integer.parseInt(weekNumStrs.get(i)) - 1]);

                        if (i != weekNumStrs.size() - 1) {
                            week.append("、");
                        }
                    }
                }
                // Continuing the example, ["1","3"] gives "星期" followed by "一、三".
                classPatternTime.setWeek("星期" + week.toString());
                classPatternTimes.add(classPatternTime);
                // The list is re-sorted after each add by start time, then by end time when the
                // starts match. Both are parsed as HH:mm from the parts before and after "~".
                Collections.sort(classPatternTimes, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareTimes((ClassPatternTime) o1, (ClassPatternTime) o2);
                    }

                    public int compareTimes(ClassPatternTime time1, ClassPatternTime time2) {
                        String timeStr1 = time1.getTime();
                        String[] startAndEnd1 = timeStr1.split("~");
                        String timeStr2 = time2.getTime();
                        String[] startAndEnd2 = timeStr2.split("~");
                        long startTime1 = DateUtil.getDate(startAndEnd1[0], "HH:mm").getTime();
                        long startTime2 = DateUtil.getDate(startAndEnd2[0], "HH:mm").getTime();
                        if (startTime1 == startTime2) {
                            return (int) (DateUtil.getDate(startAndEnd1[1], "HH:mm").getTime() - DateUtil.getDate(startAndEnd2[1], "HH:mm").getTime());
                        }
                        // Within one day the millisecond gap between two HH:mm times is below
                        // 86,400,000, which fits in an int.
                        return (int) (startTime1 - startTime2);
                    }
                });
            } catch (Exception e) {
                LogUtils2.e("StudentClassPatternActivity", "error");
            }
        }
        ClassPatternTimeResult classPatternTimeResult = new ClassPatternTimeResult();
        classPatternTimeResult.setData(classPatternTimes);
        return classPatternTimes;
    }

    private void showEmptyState() {
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }


}
