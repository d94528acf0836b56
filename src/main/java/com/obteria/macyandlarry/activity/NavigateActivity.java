/*
 * Shows the guide as a ViewPager with a circle indicator. Pages are numbered 0 to count-1, and the
 * count comes from a string resource chosen by whether the stored user is a teacher. initViews
 * reads the isSetting and type extras, builds GuidePagerAdapter, links the indicator, and then
 * sets the page indexes. Once the views are built, AppConfig is refreshed.
 */
package com.obteria.macyandlarry.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.GuidePagerAdapter;
import com.obteria.macyandlarry.activity.base.BaseFragmentActivity;
import com.obteria.macyandlarry.business.AppConfig;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.widget.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NavigateActivity extends BaseFragmentActivity {
    private ViewPager viewPager;// viewpager
    private GuidePagerAdapter adapter;
    private CirclePageIndicator indicator;
    private String type;
    private boolean isSetting;
    private List<Integer> pageIndexes = new ArrayList<>();

    /**
     * Converts dp using the display density; for example, 10 dp at density 2.0 gives 20 px, and
     * the int cast truncates any fraction.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getActivity().getResources().getDisplayMetrics());
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        if (getIntent().getExtras() != null) {
            isSetting = getIntent().getExtras().getBoolean("isSetting", false);
            type = getIntent().getExtras().getString("type");
            // Pages are counted only when extras exist; otherwise pageIndexes stays empty and no
            // pages are set.
            loadPageCount();
        }
        adapter = new GuidePagerAdapter(this, isSetting, type);
        // ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(adapter);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        indicator.setFillColor(getResources().getColor(R.color.dot_pressed));
        indicator.setPageColor(getResources().getColor(R.color.transparent));
        // The adapter is reset and the old pager children removed before the new index list is
        // handed over.
        adapter.reset();
        viewPager.removeAllViews();
        adapter.setPages(pageIndexes);
    }

    /**
     * The role comes from the stored user rather than the type extra. A count resource of "4"
     * gives indexes 0, 1, 2 and 3, and with no user nothing is added.
     */
    private void loadPageCount() {
        User user = ProcessUtil.getUser(getApplicationContext());
        if(user != null){
            if(user.isTeacher()){
                Integer count = Integer.valueOf(getString(R.string.navigate_page_teacher_num));
                for (int i = 0; i < count; i++){
                    pageIndexes.add(i);
                }
            }else{
                Integer count = Integer.valueOf(getString(R.string.navigate_page_student_num));
                for (int i = 0; i < count; i++){
                    pageIndexes.add(i);
                }
            }
        }
    }

    /**
     * Compares the type extra with the teacher role constant.
     */
    private boolean isTeacher() {
        return Init.getInstance().getRoleTeacher().equals(type);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_navigate);
        initViews();
        AppConfig.getInstance().refresh(null);
    }

}
