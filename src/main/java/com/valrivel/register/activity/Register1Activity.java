/*
 * Collects the account details for the first registration step and asks the server to send a
 * verification code to the entered mobile. onCreate reads the cached AcountInfo2 and picks the
 * teacher or parent layout by its role. It then fills that layout from the account. The register
 * button copies the fields back into the cache, runs checkInput and then calls requestValidCode.
 * The education card field is checked while it is typed by a TextWatcher that wants a "T" prefix
 * for teachers and an "S" prefix otherwise. A successful send moves on to Register2Activity
 * through its router path.
 */
package com.valrivel.register.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.register.router.Navigator;
import com.valrivel.register.helper.RegisterApi;
import com.valrivel.register.manager.AccountCache;
import com.valrivel.register.manager.ActivityCollector;
import com.valrivel.register.manager.DeviceManager;
import com.valrivel.register.manager.EnvironmentManager;
import com.valrivel.register.entity.AcountInfo2;

/**
 * 完善帐户页
 */
@Route(path = "/register/Register1Activity")
public class Register1Activity extends BaseActivity implements View.OnClickListener {

    /**
     * The watcher reacts on every edit, not after it. While a non-blank card number lacks the
     * prefix for the role, a long toast appears again on each keystroke. A matching prefix only
     * changes the hints of the name and mobile fields.
     */
    private TextWatcher jiaoyukaWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (StringUtil.getNotNullStr(jiaoyukaInput.getText().toString()).trim().length() > 0) {
                if (accountInfo.getRole() == AcountInfo2.RoleDefine.teacher) {
                    // The blank test above trims the text, but this prefix test does not. Example:
                    // a teacher typing " T1" passes the blank test but fails startsWith("T") and
                    // gets the error toast.
                    if (jiaoyukaInput.getText().toString().startsWith("T")) {
                        ((EditText) findViewById(R.id.name)).setHint(R.string.registerinputnametip);
                        ((EditText) findViewById(R.id.mobile)).setHint(R.string.registerinputmobiletip);
                    } else {
                        Toast.makeText(Register1Activity.this, R.string.regist_intput_teacherjiaoyukaerror_tip, Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (jiaoyukaInput.getText().toString().startsWith("S")) {
                        ((EditText) findViewById(R.id.mobile)).setHint(R.string.registerinputmobile2tip);
                    } else {
                        Toast.makeText(Register1Activity.this, R.string.regist_intput_studentjiaoyukaerror_tip, Toast.LENGTH_LONG).show();
                    }
                }

            }
        }

    };
    /**
     * 获取验证码状态
     */
    private enum VerifyState {
        /**
         * Each constant carries a code, a label and whether the button may be pressed. The setters
         * change the constant itself, so these values are shared by every instance of this
         * activity for the life of the process.
         */
        DEFAULT(0, "获取验证码", true),
        GETTING(1, "正在获取...", false),
        /**
         * The label holds the remaining seconds as text. countdownHandler lowers it by one per
         * second and leaves it at "0" once it switches to DEFAULT.
         */
        WATING(2, "60", false);

        private int code;
        private String des;
        private boolean enable;

        private VerifyState(int code, String des, boolean enable) {
            this.code = code;
            this.des = des;
            this.enable = enable;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getDes() {
            return des;
        }

        public boolean isEnable() {
            return enable;
        }
    }

    LinearLayout snLayout;
    LinearLayout everyoneNameLayout;
    LinearLayout studyCardLayout;
    LinearLayout cardPwdLayout;
    private final int timeoutMillis = 60 * 1000;
    /**
     * 输入名称
     */
    EditText nameInput;
    /**
     * 教育卡号输入框
     */
    EditText jiaoyukaInput;
    /**
     * Loaded from AccountCache in onCreate. Its role fixes the layout and the card prefix rule,
     * and showAccountInfo prefills the fields from it. The register button reads the account from
     * the cache again instead of using this field.
     */
    private AcountInfo2 accountInfo;

    /**
     * The Handler is built without a Looper argument, so it is bound to the looper of the thread
     * that constructs the activity and handles its messages there. Each message carries a
     * VerifyState in obj.
     */
    private Handler countdownHandler = new Handler() {
        private String text;

        public void handleMessage(Message msg) {
            VerifyState state = (VerifyState) msg.obj;
            switch (state) {
                case DEFAULT:
                    text = state.getDes();
                    break;
                case GETTING:
                    text = state.getDes();
                    break;
                case WATING:
                    text = state.getDes();
                    // Example: with the label "60", text becomes "60秒后重新获取", the label drops to
                    // "59" and WATING is posted again 1000 ms later. After the round that sets the
                    // label to "0", the next message posts DEFAULT and the loop ends.
                    int timeout = StringUtil.parseInt(text);
                    if (timeout == 0) {
                        // Posting DEFAULT instead of WATING is what stops the self-rescheduling
                        // chain.
                        Message m = countdownHandler.obtainMessage(0, VerifyState.DEFAULT);
                        countdownHandler.sendMessage(m);
                    } else {
                        text = timeout + "秒后重新获取";
                        VerifyState.WATING.setDes((--timeout) + "");
                        Message m = countdownHandler.obtainMessage(0, VerifyState.WATING);
                        countdownHandler.sendMessageDelayed(m, 1 * 1000); // 秒
                    }
                    break;
                default:
                    break;
            }
        }

        ;

    };

    /**
     * 获取验证码
     *
     * @param mobile
     */
    private void requestValidCode(String mobile) {
        // An empty mobile only shows a toast: no request is sent and no progress dialog is opened.
        if (!TextUtils.isEmpty(mobile)) {
            showProgress(R.string.registersendvalidcodetip);
            // The progress dialog opened above is closed on both the success and the error path.
            // The success callback casts the response to CodeMessage and navigates only when
            // isSuccess() is true. An unsuccessful result just closes the dialog.
            RegisterApi.sendValidCode(getContext(), mobile, new Response.Listener() {
                public void onResponse(Object arg0) {
                    CodeMessage resultMessage = (CodeMessage) arg0;
                    dismissProgress();
                    if (resultMessage.isSuccess()) {
                        LogUtil.i("发送验证码成功");
                        Navigator.navigate("/register/Register2Activity");
                    }
                }

            }, new Response.ErrorListener() {

                public void onErrorResponse(VolleyError arg0) {
                    dismissProgress();
                    // ErrorMessageParser turns the Volley error into readable text, which is shown
                    // as a message.
                    String error = new ErrorMessageParser().getErrorMessage(getContext(), arg0);
                    showMessage(error);
                }
            });
        } else {
            showToast(R.string.empty_mobile);
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure, showing its toast. Every
     * failing branch ends in false, some of them through the shared return at the end. Fields
     * whose layout is not VISIBLE are skipped, which lets parent register mode 2 pass with only a
     * name and a mobile.
     */
    private boolean checkInput(AcountInfo2 mAcountInfo) {
        if (studyCardLayout.getVisibility() == View.VISIBLE && StringUtil.getNotNullStr(mAcountInfo.getJiaoyuka()).length() <= 0) {
            Toast.makeText(this, getString(R.string.registerinputjiaoyukaisnulltip), Toast.LENGTH_LONG).show();
        } else if ((mAcountInfo.getRole() == AcountInfo2.RoleDefine.teacher || everyoneNameLayout.getVisibility() == View.VISIBLE)
                && StringUtil.getNotNullStr(mAcountInfo.getRealname()).trim().equals("")) {
            Toast.makeText(this, getString(R.string.registerinputteacherrealnameerrortip), Toast.LENGTH_LONG).show();
            return false;
        } else if ((mAcountInfo.getRole() == AcountInfo2.RoleDefine.teacher || everyoneNameLayout.getVisibility() == View.VISIBLE)
                && StringUtil.getNotNullStr(mAcountInfo.getRealname()).trim().length() > 10) {
            Toast.makeText(this, getString(R.string.registerinputrealnametoolentip), Toast.LENGTH_LONG).show();
            return false;
        } else if (studyCardLayout.getVisibility() == View.VISIBLE && StringUtil.getNotNullStr(mAcountInfo.getJiaoyuka()).trim().equals("")) {
            Toast.makeText(this, getString(R.string.registerinputjiaoyukaisnulltip), Toast.LENGTH_LONG).show();
        } else if (cardPwdLayout.getVisibility() == View.VISIBLE && StringUtil.getNotNullStr(mAcountInfo.getPasswrod()).trim().equals("")) {
            Toast.makeText(this, getString(R.string.passwrodisnulltip), Toast.LENGTH_LONG).show();
        } else {
            // For teachers the "T" prefix is checked whenever this branch is reached. For other
            // roles the "S" prefix is checked only when the card layout is visible, because
            // jiaoyukaInput is never assigned in parent mode 2.
            if (mAcountInfo.getRole() == AcountInfo2.RoleDefine.teacher) {
                if (!jiaoyukaInput.getText().toString().startsWith("T")) {
                    Toast.makeText(this, R.string.regist_intput_teacherjiaoyukaerror_tip, Toast.LENGTH_LONG).show();
                    return false;
                }
            } else if (studyCardLayout.getVisibility() == View.VISIBLE && !jiaoyukaInput.getText().toString().startsWith("S")) {
                Toast.makeText(this, R.string.regist_intput_studentjiaoyukaerror_tip, Toast.LENGTH_LONG).show();
                return false;
            }
            // Only the length is tested: the trimmed mobile must be exactly 11 characters. A
            // 10-character or 12-character entry shows the mobile error toast and returns false.
            if (StringUtil.getNotNullStr(mAcountInfo.getMobile()).trim().length() != 11) {
                Toast.makeText(this, getString(R.string.registerinputmobileiserrortip), Toast.LENGTH_LONG).show();
            } else {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * 教师版的view初始化
     */
    private void initTeacherViews() {
        // The teacher layout always keeps its card field, so the prefix watcher is attached
        // without a condition. snLayout is not looked up here and stays null for teachers.
        everyoneNameLayout = (LinearLayout) findViewById(R.id.everyone_name_ll);
        studyCardLayout = (LinearLayout) findViewById(R.id.study_card_layout);
        cardPwdLayout = (LinearLayout) findViewById(R.id.card_pwd_layout);
        nameInput = (EditText) findViewById(R.id.name);
        TextView titleTv = (TextView) findViewById(android.support.v4.R.id.title);
        titleTv.setText(R.string.registeracountinfotitletip);
        jiaoyukaInput = (EditText) findViewById(R.id.jiaoyuka);
        jiaoyukaInput.addTextChangedListener(jiaoyukaWatcher);

    }

    /**
     * 家长版的view初始化
     */
    private void initParentViews() {
        everyoneNameLayout = (LinearLayout) findViewById(R.id.everyone_name_ll);
        studyCardLayout = (LinearLayout) findViewById(R.id.study_card_layout);
        cardPwdLayout = (LinearLayout) findViewById(R.id.card_pwd_layout);
        snLayout = (LinearLayout) findViewById(R.id.sn_layout);
        nameInput = (EditText) findViewById(R.id.name);
        TextView titleTv = (TextView) findViewById(android.support.v4.R.id.title);
        titleTv.setText(R.string.registeracountinfotitletip);
        //此模式下只填写姓名和手机号
        if (EnvironmentManager.getInstance().getRegisterMode(this) == 2) {
            // checkInput and the register button decide from these visibilities which fields to
            // validate or copy into the account.
            everyoneNameLayout.setVisibility(View.VISIBLE);
            studyCardLayout.setVisibility(View.GONE);
            cardPwdLayout.setVisibility(View.GONE);
            snLayout.setVisibility(View.GONE);
            ((EditText) findViewById(R.id.mobile)).setHint(getString(R.string.parent_mobile_input_tip));
        } else {
            // jiaoyukaInput is bound and watched only outside mode 2.
            jiaoyukaInput = (EditText) findViewById(R.id.jiaoyuka);
            jiaoyukaInput.addTextChangedListener(jiaoyukaWatcher);
        }
    }

    /**
     * Each view is looked up and null-checked because the teacher and parent layouts need not
     * contain the same fields. The serial number comes from DeviceManager, not from the account.
     * Any exception while filling is printed and otherwise ignored, so the fields after it stay
     * unfilled.
     */
    protected void showAccountInfo() {
        try {
            if(accountInfo != null){
                EditText mobileView = (EditText) findViewById(R.id.mobile);
                if (mobileView != null) {
                    mobileView.setText(accountInfo.getMobile());
                }
                EditText nameView = (EditText) findViewById(R.id.name);
                if (nameView != null) {
                    nameView.setText(accountInfo.getRealname());
                }

                TextView sn = (TextView) findViewById(R.id.sn);
                if(sn != null) {
                    sn.setText(DeviceManager.getInstance().getDeviceInfo(Register1Activity.this).getSn());
                }
                EditText jiaoyuka = (EditText) findViewById(R.id.jiaoyuka);
                if(jiaoyuka != null) {
                    jiaoyuka.setText(accountInfo.getJiaoyuka());
                }
                EditText passwrod = (EditText) findViewById(R.id.passwrod);
                if(passwrod != null) {
                    passwrod.setText(accountInfo.getPasswrod());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initRegisterButton() {
        ((Button) findViewById(R.id.register)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each press reads the cached account, copies the form into it and saves it before
                // checkInput runs. Input that checkInput then rejects is therefore already stored
                // in the cache.
                AcountInfo2 acountInfo2 = AccountCache.getInstance()
                        .getAccount(getBaseContext());
                acountInfo2.setJiaoyuka(((EditText) findViewById(R.id.jiaoyuka)).getText().toString());
                //老师或者姓名栏可见的情况下才set账号的姓名
                if (acountInfo2.getRole() == AcountInfo2.RoleDefine.teacher || everyoneNameLayout.getVisibility() == View.VISIBLE) {
                    acountInfo2.setRealname(nameInput.getText().toString());
                }
                acountInfo2.setMobile(((EditText) findViewById(R.id.mobile)).getText().toString());
                // A mobile equal to the account's dianzixueshengzhengmobile value is refused with
                // a toast; the literal 0 is Toast.LENGTH_SHORT. In that case saveAccount is not
                // called.
                if (acountInfo2.getMobile().equals(acountInfo2.getDianzixueshengzhengmobile())) {
                    Toast.makeText(getContext(), R.string.regist_studentmobileissamewhithparent_tip, 0).show();
                } else {
                    acountInfo2.setPasswrod(((EditText) findViewById(R.id.passwrod)).getText().toString());
                    AccountCache.getInstance().saveAccount(Register1Activity.this,
                            acountInfo2);
                    if (checkInput(acountInfo2)) {
                        // The mobile is read again from the view, not taken from the saved
                        // account.
                        requestValidCode(((EditText) findViewById(R.id.mobile)).getText().toString());
                    }
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加到Activity堆栈中
        ActivityCollector.getInstance().addActivity(this);
        // The role read here fixes the layout for the whole life of this activity.
        accountInfo = AccountCache.getInstance().getAccount(this);
        if (accountInfo.getRole() == AcountInfo2.RoleDefine.teacher) {
            setContentView(R.layout.act_register1forteacher);
            initTeacherViews();
        } else {
            setContentView(R.layout.act_register1forparent);
            initParentViews();
        }
        // showAccountInfo looks up views in the chosen layout, so it has to run after
        // setContentView and the init call.
        showAccountInfo();
        initTitleBar();
        initRegisterButton();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
