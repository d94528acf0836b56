/*
 * Lets the user replace the mobile number stored for the cached student card. onCreate loads the
 * cached card info and the process user, prefills the field with the current mobile, then shows a
 * tip dialog whose cancel action closes the screen. Pressing OK validates the input in a fixed
 * order and calls StudentCardApi.changePhone. A response code of exactly "1" updates the number
 * locally through PhoneChangeTask and closes the screen; any other code shows the server message
 * or a generic failure toast.
 */
package com.obteria.macyandlarry.activity.ecard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.business.phone.PhoneChangeTask;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.entity.StudentCardInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.net.api.StudentCardApi;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

/**
 * 修改手机号
 */
public class ChangeStudentPhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * phoneEdit is bound in initViews; studentCardInfo and user are loaded in initData and may
     * stay null, which submit checks before any request.
     */
    EditText phoneEdit;
    StudentCardInfo studentCardInfo;
    User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_student_phone);
        // initViews must run first because initData writes the cached mobile into phoneEdit.
        initViews();
        initData();
        showTipDialog();
    }

    void initViews() {
        initTitleBar();
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        findViewById(R.id.iv_delete).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

    }

    void initData() {
        setTitleText(R.string.card_change_phone);
        studentCardInfo = CacheManager.getStudentCardInfo();
        if (studentCardInfo != null) {
            String mobile = studentCardInfo.getMobile();
            if (!TextUtils.isEmpty(mobile)) {
                phoneEdit.setText(mobile);
                // Puts the cursor after the last character, e.g. an 11-character number gives
                // selection 11.
                phoneEdit.setSelection(mobile.length());
            }
        }
        user = ProcessUtil.getUser(this);
    }

    void showTipDialog() {
        new QMUIDialog.MessageDialogBuilder(ChangeStudentPhoneActivity.this)
                .setTitle(R.string.welcom_tip)
                .setMessage(R.string.app_hints_stu_phone_change)
                .addAction(
                        0, R.string.cancel, 0, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                // Cancelling the tip leaves the screen entirely, so no change can
                                // be submitted without accepting it.
                                finish();
                            }
                        })
                .addAction(
                        0, R.string.alert_dialog_ok, 0, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                .create(R.style.QMUI_Dialog).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                phoneEdit.setText("");
                break;
            case R.id.btn_ok:
                submit();
                break;
        }
    }

    private void submit() {
        // Final so the response listener can report and store the same number that was sent.
        final String mobile = phoneEdit.getText().toString();
        // Each check shows its own toast and returns before the loading indicator appears, so none
        // of them has to dismiss it.
        if (TextUtils.isEmpty(mobile)) {
            showToast(R.string.registerinputmobileisnulltip);
            return;
        }
        if (!StringUtil.isMobile(mobile)) {
            showToast(R.string.scm_errorinfo_mobile);
            return;
        }
        // The card number and user id are both needed by the request, so a missing cache entry
        // stops the change here.
        if (studentCardInfo == null || TextUtils.isEmpty(studentCardInfo.getCard_no())) {
            showToast(R.string.get_student_card_info_failure);
            return;
        }
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            showToast(R.string.warning_no_ut);
            return;
        }
        // From here on both the success and error callbacks dismiss the loading indicator.
        showLoading(R.string.waiting);
        StudentCardApi.changePhone(this, studentCardInfo.getCard_no(), user.getUserId(), mobile, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The cast assumes the API delivers a CodeMessage; any other object type would
                // throw ClassCastException.
                handleResult((CodeMessage) response);
            }

            public void handleResult(CodeMessage codeMessage) {
                dismissLoading();
                // Calling equals on the literal avoids a NullPointerException on a null code; only
                // the exact string "1" counts as success.
                if ("1".equals(codeMessage.getCode())) {
                    // The submitted number is formatted into the success text, e.g. "%s" becomes
                    // the new mobile.
                    showToast(String.format(getString(R.string.student_card_phone_change_success), mobile));
                    PhoneChangeTask phoneChangeTask = new PhoneChangeTask(getContext());
                    // The local copy is updated only after the server has accepted the change.
                    phoneChangeTask.updateMobile(mobile);
                    finish();
                } else {
                    if (!TextUtils.isEmpty(codeMessage.getMessage())) {
                        showToast(codeMessage.getMessage());
                    } else {
                        showToast(R.string.change_mobile_failure);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                // A network failure shows the same message as a rejection that carried no text.
                showToast(R.string.change_mobile_failure);
            }
        });
    }
}
