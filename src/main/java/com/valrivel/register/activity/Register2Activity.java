/*
 * Handles the second registration step. It checks the code the user typed and, from the server
 * reply, fills the cached account, school and subjects before routing to the next page. The
 * register button saves the code into the cached AcountInfo2. For non-teachers in register mode 2
 * it then calls verifyValidCode, which sends the whole account for mobile validation. Otherwise
 * loadAccountInfo sends the code as an education card code. Replies are parsed as JSON strings,
 * and the back button asks for confirmation before finishing.
 */
package com.valrivel.register.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.util.DialogUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.SubjectHelper;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.register.router.Navigator;
import com.valrivel.register.helper.RegisterApi;
import com.valrivel.register.manager.AccountCache;
import com.valrivel.register.manager.ActivityCollector;
import com.valrivel.register.manager.EnvironmentManager;
import com.valrivel.register.manager.SchoolCache;
import com.valrivel.register.manager.SubjectStore;
import com.valrivel.register.entity.AcountInfo2;
import com.valrivel.register.entity.School;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 验证码
 */
@Route(path = "/register/Register2Activity")
public class Register2Activity extends BaseActivity implements View.OnClickListener {


    /**
     * 验证手机号
     *
     * @param ValidCode
     */
    private void verifyValidCode(final String ValidCode) {

        // ValidCode is only tested for emptiness. The request is sent with the cached account,
        // which initRegisterButton updated with this code just before.
        if (TextUtils.isEmpty(ValidCode)) {
            showToast(R.string.registervalidcodeisnulltip);
        } else {
            showProgress(R.string.registervalidMobiletip);
            RegisterApi.validateMobile(getContext(), AccountCache.getInstance().getAccount(this), new Response.Listener() {
                // 成功回调
                public void onResponse(Object arg0) {
                    // 解析返回信息
                    dismissProgress();
                    try {
                        // The response is cast to String and parsed here. A reply that is not a
                        // String or not valid JSON ends in the catch below.
                        JSONObject jsonObj = new JSONObject((String) arg0);

                        // A "status" object with code 1 opens city selection, and any other code
                        // shows the server message. An "error" object shows its message. A reply
                        // with neither key only closes the progress dialog.
                        if (jsonObj.has("status")) {
                            JSONObject statusObj = jsonObj.getJSONObject("status");
                            int code = statusObj.getInt("code");
                            if (code == 1) {
                                // 跳转到下一页
                                Navigator.navigate("/register/SelectCityActivity");
                            } else {
                                showMessage(statusObj.getString("message"));
                            }
                        } else if (jsonObj.has("error")) {
                            JSONObject statusObj = jsonObj.getJSONObject("error");
                            showMessage(statusObj.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessage("类型转化失败");
                    }
                }

            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError arg0) {
                    dismissProgress();
                    try {
                        // Also asks DialogUtil to dismiss its progress dialog. This sits inside a
                        // try, so a failure here only prints the stack trace.
                        DialogUtil.getInstance().dismissProgressDialog();
                        String error = new ErrorMessageParser().getErrorMessage(getContext(), arg0);
                        showMessage(error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }



    /**
     * 验证码验证和具体
     */
    private void loadAccountInfo(final String ValidCode) {

        if (TextUtils.isEmpty(ValidCode)) {
            showToast(R.string.registervalidcodeisnulltip);
        } else {
            showProgress(R.string.registervalidEDUtip);
            // The typed code is sent directly. The reply decides whether this is a new
            // registration or an existing teacher or student account.
            RegisterApi.validateEduCode(getContext(), ValidCode, new Response.Listener() {

                // 成功回调
                public void onResponse(Object arg0) {
                    // 解析返回信息
                    try {
                        // A missing "isNewReg" key throws and goes to the catch below. In that
                        // case a parse failure message is shown to the user.
                        dismissProgress();
                        JSONObject jsonObj = new JSONObject((String) arg0);
                        // "error" is checked first, then isNewReg. Example:
                        // {"isNewReg":"1","username":"u"} stores isNewReg 1 and the username, then
                        // opens city selection. With "isNewReg":"0" the forRole branch runs if
                        // that key is present, and nothing further happens if it is not.
                        if (jsonObj.has("error")) {
                            JSONObject statusObj = jsonObj.getJSONObject("error");
                            showMessage(statusObj.getString("message"));
                        } else if (StringUtil.parseInt(jsonObj.getString("isNewReg")) == 1) {
                            // 设置账号信息
                            AcountInfo2 requestAccount = AccountCache.getInstance().getAccount(Register2Activity.this);
                            requestAccount.setIsNewReg(1);
                            requestAccount.setEduCardUsername(jsonObj.getString("username"));
                            // 重新set缓存
                            AccountCache.getInstance().saveAccount(Register2Activity.this,requestAccount);
                            // 跳转到下一页
                            Navigator.navigate("/register/SelectCityActivity");
                        } else if (jsonObj.has("forRole")) {

                            // For an existing account, the cached account gets isNewReg 0 and is
                            // filled according to forRole. A forRole other than "t" or "s" leaves
                            // the role unchanged but still stores the username and saves.
                            AcountInfo2 requestAccount = AccountCache.getInstance().getAccount(Register2Activity.this);
                            // 添加账号信息
                            requestAccount.setIsNewReg(0);
                            // 教师身份
                            if (StringUtil.getNotNullStr(jsonObj.getString("forRole")).equals("t")) {
                                // 角色是老师
                                requestAccount.setRole(AcountInfo2.RoleDefine.teacher);
                                // 分割教师信息
                                JSONObject objectTeacher = new JSONObject(jsonObj.getString("teacher"));
                                // teacher and groupOfUser are read with getString and parsed
                                // again. This accepts either a nested object or a string that
                                // contains JSON.
                                JSONObject objectGroup = new JSONObject(objectTeacher.getString("groupOfUser"));
                                // areaId须为JSON对象，否则抛出异常
                                new JSONObject(objectGroup.getString("areaId"));
                                // 学校
                                School school = new School();
                                school.schoolId = objectGroup.getString("groupCode");
                                school.schoolName = objectGroup.getString("groupName");
                                // stage keeps the whole studyStageCodes array as its JSON text
                                // rather than as separate values.
                                school.stage = objectTeacher.getJSONArray("studyStageCodes").toString();
                                SchoolCache.getInstance().saveSchool(Register2Activity.this.getContext(), school);
                                // 科目分割
                                JSONArray aryTeacherSubject = objectTeacher.getJSONArray("subjects");
                                // Each subject entry is turned into an int and mapped to a name by
                                // SubjectHelper before it is added to SubjectStore. An empty array
                                // adds nothing.
                                for (int i = 0; i < aryTeacherSubject.length(); i++) {
                                    String subjectName = SubjectHelper.getSubjectNameBySubjectType(StringUtil.parseInt(aryTeacherSubject.getString(i)));
                                    SubjectStore.getInstance().addSubject(Register2Activity.this,subjectName);
                                }
                            } else if (StringUtil.getNotNullStr(jsonObj.getString("forRole")).equals("s")) {// 学生身份
                                JSONObject student = new JSONObject(jsonObj.getString("student"));
                                // 获取家长信息
                                JSONObject parent1 = null;
                                // Each parent key must exist, because getString throws on a
                                // missing key and sends the whole reply to the outer catch. An
                                // empty value, or one that fails to parse, leaves that parent
                                // null.
                                if (StringUtil.getNotNullStr(student.getString("parent1")).length() > 0) {
                                    try {
                                        parent1 = new JSONObject(student.getString("parent1"));
                                    } catch (Exception e) {
                                        // 解析失败则视为无此家长
                                    }
                                }
                                JSONObject parent2 = null;
                                if (StringUtil.getNotNullStr(student.getString("parent2")).length() > 0) {
                                    try {
                                        parent2 = new JSONObject(student.getString("parent2"));
                                    } catch (Exception e) {
                                        // 解析失败则视为无此家长
                                    }
                                }
                                JSONObject parent3 = null;
                                if (StringUtil.getNotNullStr(student.getString("parent3")).length() > 0) {
                                    try {
                                        parent3 = new JSONObject(student.getString("parent3"));
                                    } catch (Exception e) {
                                        // 解析失败则视为无此家长
                                    }
                                }
                                // 获取学校信息
                                JSONObject school = new JSONObject(student.getString("school"));
                                // 学校
                                School schoolObj = new School();
                                // schoolId is taken from the student object itself, while the
                                // school name comes from the nested school object.
                                schoolObj.schoolId = student.getString("schoolId");
                                schoolObj.schoolName = school.getString("groupName");
                                SchoolCache.getInstance().saveSchool(Register2Activity.this.getContext(), schoolObj);
                                // 角色是学生
                                requestAccount.setRole(StringUtil.parseInt(Init.getInstance().getRoleStudent()));
                                // 家长信息
                                if (parent1 != null) {
                                    // A present parent without contactNumber throws here and ends
                                    // in the outer catch, after the school has already been saved.
                                    requestAccount.setParentmobile1(parent1.getString("contactNumber"));
                                }
                                if (parent2 != null) {
                                    requestAccount.setParentmobile2(parent2.getString("contactNumber"));
                                }
                                if (parent3 != null) {
                                    requestAccount.setParentmobile3(parent3.getString("contactNumber"));
                                }

                            }
                            // username is required for every existing account. If it is missing,
                            // the catch runs after the school and subject changes were made but
                            // before the account is saved.
                            requestAccount.setEduCardUsername(jsonObj.getString("username"));
                            // 重新set缓存
                            AccountCache.getInstance().saveAccount(Register2Activity.this,requestAccount);

                            // The destination depends on the role as saved. A forRole other than
                            // "t" or "s" therefore routes by whatever role the cached account
                            // already had.
                            if (requestAccount.getRole() == AcountInfo2.RoleDefine.teacher) {
                                // 跳转到显示所有信息页(教师)
                                Navigator.navigate("/register/ShowAllInputInfoActivity");

                            } else {
                                // 跳转到成功页
                                Navigator.navigate("/register/SuccessActUserActivity");

                            }
                        }
                    } catch (Exception e) {
                        // Any JSON error on these paths shows the same conversion failure message.
                        // The progress dialog was already dismissed at the top of the try.
                        e.printStackTrace();
                        showMessage("类型转化失败");
                    }
                }

            }, new Response.ErrorListener() {

                // The error is handled inside runOnUiThread, so the dialog and the message are
                // touched on the main thread whichever thread delivers the error.
                public void onErrorResponse(final VolleyError arg0) {
                    // 取消动画

                    Register2Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            String error = new ErrorMessageParser().getErrorMessage(getContext(), arg0);
                            showMessage(error);
                        }
                    });

                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Confirms leaving this step: btn_dengdai only closes the dialog, while btn_fanhui closes it
     * and finishes the activity. If building the dialog fails, the exception is printed and the
     * back press has no effect.
     */
    private void showExitDialog() {
        try {
            DialogUtil.getInstance();
            final Dialog dialog = DialogUtil.showNotitleCustoDialogInWindowCenter(this,
                    R.layout.act_register_validcode_returntip,
                    Gravity.CENTER,
                    1f);
            TextView msg = (TextView) dialog.findViewById(R.id.showinfo);
            msg.setText(R.string.registe_validcode_return_tip);
            dialog.findViewById(R.id.btn_dengdai).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_fanhui).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the mobile entered on the previous step and any code saved by an earlier press of
     * the register button. Each view is checked for null before use.
     */
    protected void showAccountInfo() {
        AcountInfo2 account = AccountCache.getInstance().getAccount(this);
        if(account != null) {
            TextView mobileTv = (TextView) findViewById(R.id.mobile);
            if (mobileTv != null) {
                mobileTv.setText(account.getMobile());
            }

            EditText validCodeEt = (EditText) findViewById(R.id.validcode);
            if(validCodeEt != null) {
                validCodeEt.setText(account.getValidationCode());
            }
        }

    }

    public void initRegisterButton() {
        ((Button) findViewById(R.id.register)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AcountInfo2 acountInfo2 = AccountCache.getInstance().getAccount(Register2Activity.this);
                // Saving the code before either request lets showAccountInfo restore it later. It
                // also means verifyValidCode sends an account that already holds this code.
                acountInfo2.setValidationCode(((EditText) findViewById(R.id.validcode)).getText().toString());
                AccountCache.getInstance().saveAccount(Register2Activity.this,
                        acountInfo2);
                //非老师且注册模式为2时通过账号信息验证，否则直接检查验证码
                if (acountInfo2.getRole() != AcountInfo2.RoleDefine.teacher &&
                        EnvironmentManager.getInstance().getRegisterMode(Register2Activity.this) == 2) {
                    verifyValidCode(acountInfo2.getValidationCode());
                } else {
                    // 检查验证码
                    loadAccountInfo(acountInfo2.getValidationCode());
                }
            }
        });
    }


    /**
     * Overrides the base title bar without calling super. The left button opens the exit
     * confirmation instead of leaving directly.
     */
    @Override
    protected void initTitleBar() {
        ImageButton leftbutton = (ImageButton) findViewById(R.id.image_btn_left);
        leftbutton.setVisibility(View.VISIBLE);
        leftbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加到Activity堆栈中
        ActivityCollector.getInstance().addActivity(this);
        setContentView(R.layout.act_register2);
        TextView name = (TextView) findViewById(android.support.v4.R.id.title);
        name.setText(R.string.registeracountinfotitletip);
        // These three calls all look up views, so they must run after setContentView.
        showAccountInfo();
        initTitleBar();
        initRegisterButton();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }






}
