/*
 * Shows schools grouped by school stage in a tabbed pager so the user can pick one. Stages come
 * from every StuStage value, narrowed for teachers to the stage names in the cached stage JSON,
 * and then each stage's schools are fetched one after another, each response starting the next
 * request until every stage has an entry. Only then is the pager adapter filled and the tabs
 * attached. Submitting either saves the school and opens subject or class selection, or, from
 * settings, opens class selection for a result and closes with its "selected" flag.
 */
package com.valrivel.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseFragmentActivity;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.widget.indicator.PagerSlidingTabStrip;
import com.valrivel.register.adapter.StagePagerAdapter;
import com.valrivel.register.router.Navigator;
import com.valrivel.register.helper.RegisterApi;
import com.valrivel.register.manager.ActivityCollector;
import com.valrivel.register.manager.AccountCache;
import com.valrivel.register.manager.SchoolCache;
import com.valrivel.register.manager.StageCache;
import com.valrivel.register.entity.AcountInfo2;
import com.valrivel.register.entity.School;
import com.valrivel.register.entity.StuStage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择学校
 *
 */
@Route(path = "/register/SelectSchoolActivity")
public class SelectSchoolActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ViewPager viewPager;
    /**
     * Route extra injected by Navigator.inject; it is passed with each stage code when loading
     * schools.
     */
    @Autowired
    String regionCode;

    private FragmentManager fragmentManager;
    private StagePagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    /**
     * True when opened from settings; it changes what submit and back do.
     */
    @Autowired
    boolean fromSetting = false;
    private List<StuStage> stages;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保存已经打开的显示的Activity到ActivityCollector中
        ActivityCollector.getInstance().addActivity(this);
        setContentView(R.layout.act_select_school);


        Navigator.inject(this);
        initViews();
        loadStages();
    }

    /**
     * For a teacher account, keeps the stages whose name equals a "name" field in the cached JSON
     * array, in StuStage order. If nothing matches, the full list is kept. Any exception, such as
     * a missing account or malformed JSON, also returns the list unchanged.
     */
    private List<StuStage> filterStages(List<StuStage> stages) {

        List<StuStage> filterStages = new ArrayList<StuStage>();
        try {

            AcountInfo2 acountInfo = AccountCache.getInstance().getAccountInfo(getActivityContext());
            if (acountInfo.getRole().intValue() == AcountInfo2.RoleDefine.teacher) {
                String storedStages = StageCache.getInstance().getStagesJson(getActivityContext());
                // An empty cached string skips filtering.
                if (storedStages.length() > 0) {
                    JSONArray jsonArray = new JSONArray(storedStages);
                    if (jsonArray.length() > 0) {
                        // 提取所有数据中包含的用户所属的年级类型
                        for (StuStage stage : stages) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (stage.getName().equals(jsonObject.get("name"))) {
                                    filterStages.add(stage);
                                    break;
                                }
                            }
                        }
                    }
                    // 筛选结果为空时保留原列表
                    if (filterStages.size() > 0) {
                        stages = filterStages;
                    }
                }
            }

            return stages;
        } catch (Exception e) {
            return stages;
        }
    }


    /**
     * From settings the caller always gets the "selected" extra; in the registration flow a plain
     * back just closes.
     */
    private void finishWithResult(boolean isSelected) {
        if (isSelected || fromSetting) {
            Intent intent = getIntent();
            intent.putExtra("selected", isSelected);
            setResult(RESULT_CANCELED, intent);
            finish();
        } else {
            finish();
        }

    }

    private void initViews() {

        ImageButton backBtn = (ImageButton) findViewById(R.id.image_btn_left);
        Button submitBtn = (Button) findViewById(R.id.btn_right);
        backBtn.setVisibility(View.VISIBLE);
        submitBtn.setVisibility(View.VISIBLE);
        // Both branches set the same label.
        if (!fromSetting) {
            submitBtn.setText(R.string.next);
        } else {
            submitBtn.setText(R.string.next);
        }
        backBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        TextView titleTv = (TextView) this.findViewById(android.support.v4.R.id.title);
        titleTv.setText(R.string.select_school);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_indicator);
    }

    private void loadStages() {

        fragmentManager = getSupportFragmentManager();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Every stage value is shown; filterStages may narrow it to the stored stages.
        stages = Arrays.asList(StuStage.values());

        stages = filterStages(stages);
        // ViewPager treats limits below 1 as its default of 1.
        viewPager.setOffscreenPageLimit(0);
        pagerAdapter = new StagePagerAdapter(this, stages);
        viewPager.setAdapter(pagerAdapter);
        showProgress(R.string.waiting);
        // Starts the sequential load with the first stage; the progress stays up until all stages
        // are loaded or a request fails.
        loadSchools(0, stages.get(0));
    }

    private Map<StuStage, List<School>> stageSchools;

    /**
     * Insertion order is stage order because loads run one at a time from index 0, so the tabs
     * follow the stages list.
     */
    private Map<StuStage, List<School>> loadedSchools = new LinkedHashMap<StuStage, List<School>>();

    private void submitSchool() {

        // The pager adapter holds the school the user tapped on any tab.
        School school = pagerAdapter.getSelectedSchool();

        if (school != null && !TextUtils.isEmpty(school.schoolId)) {
            if (!fromSetting) {
                // Registration path: the school is cached, teachers skip class selection, and
                // others open class selection for this school.
                SchoolCache.getInstance().saveSchool(
                        getActivityContext(), school);
                AcountInfo2 acountInfo = AccountCache.getInstance().getAccountInfo(this);
                if (acountInfo != null && acountInfo.isTeacher(acountInfo.getJiaoyuka())) {

                    // 老师不走选择班级
                    Navigator.navigate("/register/ChoseSubjectActivity");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("school_id", school.schoolId);
                    Navigator.navigate("/register/SelectClassActivity", bundle);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("school_id", school.schoolId);
                bundle.putBoolean("isFromSetting", fromSetting);
                // From settings, class selection returns its outcome to onActivityResult under
                // this request code.
                Navigator.navigateForResult(this, "/register/SelectClassActivity", bundle, REQUEST_SELECT_CLASS);
            }

        } else {
            showMessage("请选择学校");
        }

    }

    /**
     * A failure hides the progress and stops the chain, so the tabs are never filled.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgress();
            ErrorMessageParser errorMessageParser = new ErrorMessageParser();
            String message = errorMessageParser.getErrorMessage(getActivityContext(), error);
            showMessage(message);
        }
    };

    /**
     * Matched in onActivityResult to recognise the class selection result.
     */
    private static final int REQUEST_SELECT_CLASS = 1550;

    public void loadSchools(final int index, final StuStage stage) {
        // Ends the chain once every stage has an entry. With 3 stages the loads run for indexes 0,
        // 1 and 2; after index 2 nextIndex wraps to 0, and this check sees 3 == 3 and shows the
        // tabs.
        if (loadedSchools.size() == stages.size()) {
            hideProgress();
            pagerAdapter.clear();
            viewPager.removeAllViews();
            pagerAdapter.setSchools(loadedSchools);
            tabStrip.setViewPager(viewPager);
            viewPager.setCurrentItem(0);
            return;
        }

        Response.Listener<List<School>> schoolListener = new Response.Listener<List<School>>() {

            @Override
            public void onResponse(final List<School> response) {
                // Stores the response as given, even if null or empty, then requests the next
                // stage.
                if (pagerAdapter != null) {

                    loadedSchools.put(stage, response);
                    int nextIndex = (index + 1) % stages.size();
                    loadSchools(nextIndex, stages.get(nextIndex));
                }

            }
        };

        RegisterApi.loadSchools(
                getActivityContext(),
                regionCode, stage.getCode(),
                schoolListener,
                errorListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The result code is ignored and only the "selected" extra counts; a class screen closed
        // with back returns no data, so this screen stays open.
        if (requestCode == REQUEST_SELECT_CLASS && data != null) {

            Bundle bundle = data.getExtras();
            final boolean isSelected = bundle.getBoolean("selected", false);
            finishWithResult(isSelected);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.image_btn_left:
                // Back from settings reports selected=false; otherwise it simply closes.
                finishWithResult(false);
                break;
            case R.id.btn_right:
                submitSchool();
                break;

        }

    }
}
