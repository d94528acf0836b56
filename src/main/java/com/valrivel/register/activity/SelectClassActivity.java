/*
 * Lets the user pick a grade and then a class of a school, with grades in the parent list and that
 * grade's classes in the child list. initData resolves the school id and loads grades;
 * gradeListener fills the grade list and opens the first grade, and item clicks keep
 * selectedGrade, selectedClass and the single checked class in step. Submitting either stores the
 * choice and moves on in the registration flow or, when opened from settings, sends the change
 * through ClassSettingPresenter. The presenter reports back through the ClassSettingView callbacks
 * at the end of the class, and success closes the screen with a "selected" flag.
 */
package com.valrivel.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.business.classsetting.ClassSettingPresenter;
import com.obteria.macyandlarry.business.classsetting.ClassSettingView;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.DialogUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.register.adapter.ClassListAdapter;
import com.valrivel.register.adapter.GradeListAdapter;
import com.valrivel.register.router.Navigator;
import com.valrivel.register.helper.RegisterApi;
import com.valrivel.register.manager.AccountCache;
import com.valrivel.register.manager.ActivityCollector;
import com.valrivel.register.manager.EnvironmentManager;
import com.valrivel.register.entity.AcountInfo2;
import com.valrivel.register.entity.GradeInfo;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择班级
 *
 */
@Route(path = "/register/SelectClassActivity")
public class SelectClassActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ClassSettingView {
    private ListView parentListView;
    private ListView childListView;
    /**
     * Starts as an empty GradeInfo so initViews can hand the class adapter an empty list before
     * any grade has loaded.
     */
    private GradeInfo selectedGrade = new GradeInfo();
    /**
     * Last class marked checked; it is unchecked whenever another class or grade is picked, so
     * only one isChecked flag is true at a time.
     */
    private GradeInfo.ClassInfo previousClass;
    private GradeInfo.ClassInfo selectedClass;
    private GradeListAdapter gradeAdapter;
    private ClassListAdapter classAdapter;
    private StudentInfo student;

    /**
     * Filled from the "school_id" route extra; if empty, initData falls back to the SSO school id.
     */
    @Autowired(name = "school_id")
    String schoolId;
    private User user;

    /**
     * True when opened from settings; it picks the button label in initViews and the branch taken
     * in submit.
     */
    @Autowired(name = "isFromSetting")
    boolean fromSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.getInstance().addActivity(this);
        setContentView(R.layout.act_select_city);

        // Injection must come before initViews, which reads fromSetting to label the button.
        Navigator.inject(this);
        initViews();
        initData();
    }

    /**
     * The result code is always RESULT_CANCELED; the outcome travels in the "selected" extra,
     * which SelectSchoolActivity reads from the returned data.
     */
    private void finishWithResult(boolean isSelected) {
        Intent intent = getIntent();
        intent.putExtra("selected", isSelected);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void initData() {
        showProgress(R.string.waiting);

        user = ProcessUtil.getUser(SelectClassActivity.this);
        // Student info is only read for non-teachers; submitStudent refuses to submit without it.
        if (user != null && !user.isTeacher()) {
            student = CacheManager.getStuInfo();
        }

        // An empty or missing school id is replaced by the SSO school id, or by "" when no SSO
        // info is cached.
        if (TextUtils.isEmpty(schoolId)) {
            SSOAuthInfo sso = CacheManager.getAuthorInfo();
            if (sso != null)
                schoolId = sso.getSchoolId();
            else
                schoolId = "";
        }
        // Grades load asynchronously; the progress shown above is hidden in gradeListener on
        // success.
        RegisterApi.loadGrades(getActivityContext(), schoolId, gradeListener, getErrorListener());
    }

    private Response.Listener<List<GradeInfo>> gradeListener = new Response.Listener<List<GradeInfo>>() {

        @Override
        public void onResponse(List<GradeInfo> response) {
            hideProgress();
            // On a null or empty list the progress still hides but both lists stay empty, so
            // submit can only show the select-class prompt.
            if (response != null && response.size() > 0) {
                gradeAdapter = new GradeListAdapter(getActivityContext(), response,
                        parentListView);
                parentListView.setAdapter(gradeAdapter);
                // Opens the first grade so its classes show without a click.
                selectGrade(0);
            }
        }
    };

    private void initViews() {

        ImageButton backBtn = (ImageButton) findViewById(R.id.image_btn_left);
        Button submitBtn = (Button) findViewById(R.id.btn_right);
        backBtn.setVisibility(View.VISIBLE);
        submitBtn.setVisibility(View.VISIBLE);
        // Shows complete for a non-teacher role in environment 2, where submit registers straight
        // away; otherwise next, and save when opened from settings.
        if (!fromSetting) {
            AcountInfo2 acountInfo = AccountCache.getInstance().getAccountInfo(getActivityContext());
            if (acountInfo != null
                    && acountInfo.getRole().intValue() != AcountInfo2.RoleDefine.teacher
                    && EnvironmentManager.getInstance().getEnvironment(this) == 2) {
                submitBtn.setText(R.string.complete);
            } else {
                submitBtn.setText(R.string.next);
            }

        } else {
            submitBtn.setText(R.string.save);
        }
        backBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        TextView titleTv = (TextView) this.findViewById(android.support.v4.R.id.title);
        titleTv.setText(R.string.select_class);

        parentListView = (ListView) findViewById(R.id.lv_parent);
        childListView = (ListView) findViewById(R.id.lv_child);

        parentListView.setOnItemClickListener(this);
        // No grade is chosen yet, so the class list starts empty.
        selectedGrade.shoolClasses = Collections.emptyList();

        classAdapter = new ClassListAdapter(getActivityContext(), selectedGrade.shoolClasses);
        childListView.setAdapter(classAdapter);

        childListView.setOnItemClickListener(this);

        // The presenter reports back through this activity's onSubmit callbacks.
        submitPresenter = new ClassSettingPresenter(null, this);
    }

    private void submit() {

        // A class must be both picked and still checked; switching grade sets selectedClass to
        // null, so a new class must be picked first.
        if (selectedClass == null || !selectedClass.isChecked) {
            showMessage("请选择班级");
            return;
        }

        if (!fromSetting) {
            // Grade and class are saved under "regist_grade" and "regist_class" before moving to
            // the next step.
            PreferencesUtils.storeObject(getActivityContext(), "regist_grade", selectedGrade);
            PreferencesUtils.storeObject(getActivityContext(), "regist_class", selectedClass);

            AcountInfo2 acountInfo = AccountCache.getInstance().getAccountInfo(this);
            // Teachers go on to subject selection; others either register directly in environment
            // 2 or go on to enter a parent mobile number.
            if (acountInfo != null && acountInfo.isTeacher(acountInfo.getJiaoyuka())) {

                Navigator.navigate("/register/ChoseSubjectActivity");
            } else {
                if (EnvironmentManager.getInstance().getEnvironment(this) == 2) {
                    submitRegister();
                } else {
                    Navigator.navigate("/register/InputParentMobileActivity");
                }
            }

        } else {

            // From settings the account type decides which update call is sent.
            if (user != null && user.isTeacher()) {
                submitTeacher();
            } else {
                submitStudent();
            }
        }

    }

    /**
     * Used only once grades have loaded, so gradeAdapter is set; it marks the row and swaps the
     * class list without touching selectedClass.
     */
    private void selectGrade(int position) {

        gradeAdapter.setSelectedPosition(position);
        gradeAdapter.notifyDataSetInvalidated();

        selectedGrade = (GradeInfo) gradeAdapter.getItem(position);

        classAdapter.setList(selectedGrade.shoolClasses);
    }

    private void submitStudent() {
        boolean hasErr = false;
        if (selectedClass == null || selectedGrade == null) {
            hasErr = true;
            showToast(R.string.setting_error_noclass);
        }
        // The !hasErr guard keeps selectedClass from being dereferenced when it is null.
        if (!hasErr
                && (TextUtils.isEmpty(selectedClass.classCode) || TextUtils
                .isEmpty(selectedGrade.gradeCode))) {

            hasErr = true;
            showToast(R.string.setting_error_noclass);
        }
        // This check runs even after a class error, so two toasts can appear in a row.
        if (student == null || TextUtils.isEmpty(student.studentAccount)) {
            showToast(R.string.errinfo_student);
            hasErr = true;
        }

        if (!hasErr) {
            submitPresenter
                    .updateStudentClass(this, student.studentAccount, schoolId, selectedGrade.gradeCode, selectedClass.classCode);
        }

    }

    //提交教师选择的班级
    private void submitTeacher() {

        boolean hasErr = false;
        if (selectedClass == null || selectedGrade == null) {
            hasErr = true;
            showToast(R.string.setting_error_noclass);
        }

        if (!hasErr
                && (TextUtils.isEmpty(selectedClass.classCode) || TextUtils
                .isEmpty(selectedGrade.gradeCode))) {

            hasErr = true;
            showToast(R.string.setting_error_noclass);
        }

        if (!hasErr) {
            // Unlike the student update, the teacher update also passes the class id.
            submitPresenter.updateTeacherClass(
                    this, "A", schoolId, selectedGrade.gradeCode, selectedClass.classCode, selectedClass.classId);
        }

    }


    /**
     * Registers using the school id and grade code stored on the chosen class itself, not the
     * activity's schoolId or selectedGrade.
     */
    private void submitRegister() {
        super.showProgress(R.string.registersubmitregistertip);
        Response.Listener<String> registerlistener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideProgress();
                try {
                    JSONObject o = new JSONObject(response);
                    // Parsing works in this order: a status object with code 1 opens the success
                    // screen and any other code shows its message; otherwise an error object's
                    // message is shown; a response with neither shows nothing.
                    if (o.has("status")) {
                        JSONObject jo = o.getJSONObject("status");
                        int code = jo.getInt("code");

                        if (code == 1) {
                            startActivity(new Intent(getActivityContext(), RegisterSuccessActivity.class));
                        } else {
                            showMessage(jo.getString("message"));
                        }
                    } else if (o.has("error")) {
                        JSONObject jo = o.getJSONObject("error");
                        String message = jo.getString("message");
                        showMessage(message);
                    }

                } catch (Exception e) {
                    // Any parse failure, including a non-JSON body, ends here with a fixed
                    // message.
                    e.printStackTrace();
                    showMessage("类型转化失败");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                try {

                    // Also closes any DialogUtil progress dialog, besides the base progress hidden
                    // above.
                    DialogUtil.getInstance().dismissProgressDialog();
                    ErrorMessageParser errorMessageParser = new ErrorMessageParser();
                    String message = errorMessageParser.getErrorMessage(
                            getActivityContext(), error);
                    showMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };


        RegisterApi.submitRegister(getActivityContext(), AccountCache.getInstance().getAccountInfo(this),
                selectedClass.schoolId, selectedClass.gradeCode, selectedClass.classCode,
                registerlistener, errorListener);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.image_btn_left:
                finish();
                break;
            case R.id.btn_right:
                submit();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position,
                            long arg3) {
        // Grade and class lists share this listener, so the parent view id tells them apart.
        switch (parent.getId()) {
            case R.id.lv_parent:
                gradeAdapter.setSelectedPosition(position);
                gradeAdapter.notifyDataSetChanged();
                selectedGrade = (GradeInfo) parent.getItemAtPosition(position);
                // Changing grade unchecks the old class and clears selectedClass, so a class from
                // another grade cannot be submitted.
                if (previousClass != null) {
                    previousClass.isChecked = false;
                }
                selectedClass = null;
                classAdapter.setList(selectedGrade.shoolClasses);

                childListView.setOnItemClickListener(this);
                break;
            case R.id.lv_child:

                // Tapping class A and then class B leaves A unchecked and B checked;
                // notifyDataSetChanged redraws both rows.
                if (previousClass != null) {
                    previousClass.isChecked = false;
                }
                selectedClass = (GradeInfo.ClassInfo) parent
                        .getItemAtPosition(position);
                selectedClass.isChecked = true;
                classAdapter.notifyDataSetChanged();

                previousClass = selectedClass;
                break;
        }
    }

    /**
     * Created in initViews; used by submitStudent and submitTeacher.
     */
    private ClassSettingPresenter submitPresenter;

    @Override
    public void onSubmitStart() {
        // The presenter calls this and onSubmitFinish around each update request.
        DialogUtil.getInstance().showProgressDialog(SelectClassActivity.this, getString(R.string.setting_load_submit));
    }

    @Override
    public void onSubmitFinish() {
        DialogUtil.getInstance().dismissProgressDialog();
    }

    @Override
    public void onSubmitError(VolleyError error) {
        ErrorMessageParser errorMessageParser = new ErrorMessageParser();
        String message = errorMessageParser.getErrorMessage(
                SelectClassActivity.this, error);
        showMessage(message);
    }

    @Override
    public void onSubmitFailed(String message) {
        showMessage(message);
    }

    @Override
    public void onSubmitSuccess(Object userinfo) {
        // Returns selected=true so the school screen can close in turn.
        finishWithResult(true);
    }
}
