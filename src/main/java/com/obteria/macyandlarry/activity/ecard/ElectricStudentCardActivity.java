/*
 * Shows a parent the child's electronic student card, either as a web advertisement page or as a
 * panel with photo, name, card number, class, school and feature entries. On creation it reads
 * cached auth, domain, user, student and card data, then starts network requests (student info,
 * class pattern, permissions, a Telpo token). Their callbacks update the shared fields cardNo,
 * cardType, isSmartCard and isTianBoCard and redraw through updateContentView. EventBus events for
 * auth updates, card updates and class-pattern results feed the same redraw path, so the
 * registration in onCreate is paired with the unregister in onDestroy. Feature taps pass through
 * checkSwitch, and the class-mode checkbox calls one of two remote switch APIs chosen by
 * isTianBoCard, reverting itself on failure.
 */
package com.obteria.macyandlarry.activity.ecard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.ParentSingleChatDetailActivity;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.activity.base.BaseFragmentActivity;
import com.obteria.macyandlarry.activity.x5web.BrowserActivity;
import com.obteria.macyandlarry.business.event.ECardUpdateEvent;
import com.obteria.macyandlarry.business.event.SSOAuthUpdateEvent;
import com.obteria.macyandlarry.business.AuthSyncManager;
import com.obteria.macyandlarry.business.ParentContactResolver;
import com.obteria.macyandlarry.config.SecurityUrlBuilder;
import com.obteria.macyandlarry.entity.ApiResponseEntify;
import com.obteria.macyandlarry.entity.ClassPatternTimeResult;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.ESCardPermission;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.obteria.macyandlarry.entity.StudentCardInfo;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.obteria.macyandlarry.entity.TelpoCardContactResult;
import com.obteria.macyandlarry.entity.TelpoClassPatternTimeResult;
import com.obteria.macyandlarry.entity.TelpoSecurityUrl;
import com.obteria.macyandlarry.entity.TelpoTokenBean;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.fragment.WebAdFragment;
import com.obteria.macyandlarry.log.VLog;
import com.obteria.macyandlarry.net.api.StudentCardApi;
import com.obteria.macyandlarry.net.api.TelpoApi;
import com.obteria.macyandlarry.net.sso.ESCardPermissionApi;
import com.obteria.macyandlarry.net.student.StudentInfoApi;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.GlideUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.UriUtils;
import com.obteria.macyandlarry.util.cache.UserInfoCacheUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.register.manager.DomainManager;
import com.valrivel.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * A single onClick dispatches every clickable row registered in bindViews by view id, so a new row
 * needs both a listener registration there and a case here.
 */
public class ElectricStudentCardActivity extends BaseFragmentActivity implements View.OnClickListener {


    ImageView headImage;
    TextView  studentNameText;
    TextView  studentNumberText;
    TextView  classText;
    TextView  schoolText;
    CheckBox  classModeCheckBox;
    ImageView backButton;


    SSOAuthInfo ssoAuthInfo;
    User        user;
    Domain      domain;
    StudentInfo studentInfo;

    /**
     * True only when the card type string equals "5". It decides whether the info panel or the ad
     * page is shown from home, whether class mode is offered, and whether checkSwitch lets any
     * feature open.
     */
    boolean isSmartCard = false;
    /**
     * Card number shown in the panel; for Telpo cards it is also the device id sent to the Telpo
     * APIs and passed as the "imei" extra to the Telpo chat screen.
     */
    String  cardNo;
    String  cardType;
    String  mobile;
    /**
     * Chooses the Telpo request path for class pattern reads and switches, the security guard URL
     * and parent chat; it is refreshed from the card cache and from each student info response.
     */
    boolean isTianBoCard = false;

    /**
     * Wall-clock milliseconds when telpoToken was received; isTokenExpired measures the token's
     * age from here.
     */
    Long           tokenTimestamp = 0L;
    TelpoTokenBean telpoToken;
    ScrollView     contentScrollView;
    FrameLayout    webContainer;
    /**
     * Starts empty and is filled only by a successful fetchSecurityUrl, so a Telpo card tapping
     * security guard before that gets an empty value, a toast and a new token fetch.
     */
    String         securityUrl = "";
    /**
     * Server message from the last rejected security URL request, shown instead of the generic
     * waiting toast; a later successful fetch sets it back to null.
     */
    String         securityGuardError;

    /**
     * Defaults to true and is overridden only by a "fromHome" boolean extra; it hides the back
     * button and, together with isSmartCard, selects the ad page.
     */
    boolean fromHome = true;

    /**
     * Matched in onActivityResult to detect a completed card change.
     */
    private static final int REQUEST_CODE_CHANGE_CARD  = 100;
    /**
     * These keys are compared with the keyType of each cached ESCardPermission item in
     * hasPermission; a key with no entry counts as allowed.
     */
    public static final  String STUDENT_CONTACT_SET_SWITCH_KEY         = "STUDENT_CONTACT_SET_SWITCH";
    public static final  String SOS_SET_SWITCH_KEY                     = "SOS_SET_SWITCH";
    public static final  String STUDY_TIME_SET_SWITCH_KEY              = "STUDY_TIME_STUDENT_SET_SWITCH";
    public static final  String STUDENT_PHONE_SET_SWITCH_KEY           = "STUDENT_PHONE_SET_SWITCH";
    public static final  String FAMILYNO_SET_SWITCH_KEY                = "FAMILYNO_SET_SWITCH";
    public static final  String PAT_CARD_SET_SWITCH_KEY                = "PAT_CARD_SET_SWITCH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EventBus registration comes before loadData so class-pattern results posted from its
        // callbacks reach onEvent. The Volley callbacks run later on the main thread, after
        // onCreate returns, so the views bound afterwards exist when they fire.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electric_student_card);
        EventBus.getDefault().register(this);
        loadData();
        bindViews();
        initBackButton();
        updateContentView();

    }

    void loadData() {
        // These cached values may be stale or null; user is dereferenced later without a check, so
        // this screen relies on a logged-in user being present.
        ssoAuthInfo = CacheManager.getAuthorInfo();
        domain = DomainManager.getInstance().getDomain(this);
        user = ProcessUtil.getUser(this);
        studentInfo = CacheManager.getStuInfo();
        // Must run before loadClassPattern and fetchTelpoToken, because both branch on
        // isTianBoCard and cardNo read here.
        loadCardInfo();
        loadStudentInfo();
        loadClassPattern();//加载天波或广宇作息时间
        loadPermission();
        fetchTelpoToken();
    }

    void loadCardInfo() {
        StudentCardInfo studentCardInfo = CacheManager.getStudentCardInfo();
        if (studentCardInfo != null) {
            String type = studentCardInfo.getCard_type();
            // Evaluated only when card info is cached; without it every card field keeps its
            // previous value, which is the initial false or null on first load.
            isSmartCard = "5".equals(type) && !TextUtils.isEmpty(type);
            cardNo = studentCardInfo.getCard_no();
            cardType = studentCardInfo.getCard_type();
            mobile = studentCardInfo.getMobile();
            isTianBoCard = studentCardInfo.isTianBoECard();
        }
    }

    void bindViews() {
        contentScrollView = findViewById(R.id.sv_ecard_content);
        headImage = (ImageView) findViewById(R.id.iv_header_img);
        studentNameText = (TextView) findViewById(R.id.tv_student_name);
        studentNumberText = (TextView) findViewById(R.id.tv_student_number);
        classText = (TextView) findViewById(R.id.tv_class);
        schoolText = (TextView) findViewById(R.id.tv_school);
        classModeCheckBox = (CheckBox) findViewById(R.id.cb_class_mode);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        findViewById(R.id.ll_sso_setting).setOnClickListener(this);
        findViewById(R.id.ll_card_contact).setOnClickListener(this);
        findViewById(R.id.ll_security_guard).setOnClickListener(this);
        findViewById(R.id.rl_class_mode).setOnClickListener(this);
        findViewById(R.id.rl_give_money).setOnClickListener(this);
        findViewById(R.id.rl_change_card).setOnClickListener(this);
        findViewById(R.id.rl_change_phone).setOnClickListener(this);
        findViewById(R.id.rl_bind_parent_phone).setOnClickListener(this);
        findViewById(R.id.rl_parent_leave_message).setOnClickListener(this);
        findViewById(R.id.rl_family_number_set).setOnClickListener(this);

        classModeCheckBox.setOnCheckedChangeListener(classModeListener);
        // Starts hidden and disabled; showCardNumber and a class-pattern result enable it only for
        // a smart card.
        setClassModeEnabled(false);

        webContainer = findViewById(R.id.web_container_layout);
    }

    void initBackButton() {
        // getExtras is checked first because getBoolean is called on the extras bundle, which is
        // null when the launching intent carried no extras.
        if (getIntent().getExtras() != null) {
            fromHome = getIntent().getExtras().getBoolean("fromHome", true);
        }
        if (fromHome) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    void updateContentView() {
        // Example: from home with a non-smart card, the scroll content is hidden and the ad
        // fragment fills webContainer; launched with fromHome false, the info panel shows even for
        // a non-smart card.
        if (!isSmartCard && fromHome) {
            contentScrollView.setVisibility(View.GONE);
            webContainer.setVisibility(View.VISIBLE);
            showAdFragment();
        } else {
            webContainer.setVisibility(View.GONE);
            contentScrollView.setVisibility(View.VISIBLE);

            showStudentInfo();
        }
    }

    /**
     * Re-reads the cached card and redraws only in the one case that changes the layout choice, a
     * home launch whose card is now smart, which swaps the ad page for the info panel.
     */
    public void reloadCardInfo() {
        loadCardInfo();
        if (fromHome && isSmartCard) {
            updateContentView();
        }
    }

    private void showAdFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        WebAdFragment adFragment = new WebAdFragment();
        transaction.replace(R.id.web_container_layout, adFragment);
        transaction.commit();
        // The URL is handed to the fragment after commit; commit is asynchronous, so the fragment
        // has not yet been attached when it receives its URL.
        adFragment.setUrl(getAdvertiseUrl());
    }

    private void showStudentInfo() {
        // Resetting first clears stale name, class and school text even on the early return below,
        // when no auth info is available yet.
        resetInfo();

        if (ssoAuthInfo == null) {
            // The sync result is expected back as an SSOAuthUpdateEvent, whose handler stores the
            // info and calls updateContentView again to finish this drawing.
            AuthSyncManager.getInstance().syncAuthInfo();
            return;
        }

        //头像
        loadHeadImage();

        //姓名
        if (studentInfo != null && !TextUtils.isEmpty(studentInfo.realName)) {
            // The student's real name from the student info response is preferred; otherwise the
            // logged-in user's own real name is shown.
            studentNameText.setText(String.format(getString(R.string.format_student_name), studentInfo.realName));
        } else {
            studentNameText.setText(user.getRealName());
        }

        //班级
        if (ssoAuthInfo.schoolClasses != null && ssoAuthInfo.schoolClasses.size() > 0) {
            // Class names are joined with the enumeration comma and the trailing one removed:
            // classes "A" and "B" give "A、B、", then "A、B".
            String className = "";
            for (SSOClassInfo classInfo : ssoAuthInfo.schoolClasses) {
                className += classInfo.className + "、";
            }
            //去除最后一个顿号
            if (className.length() > 0) {
                className = className.substring(0, className.length() - 1);
            }
            classText.setText(className);
        } else {
            classText.setText("");
        }

        //学校
        schoolText.setText(ssoAuthInfo.getSchoolName());

    }

    /**
     * 加载头像
     */
    private void loadHeadImage() {
        String imageUrl = getHeadImageUrl();
        // The relative or absolute path from getHeadImageUrl is turned into a full address for the
        // current domain; the drawable is shown while loading fails.
        String headImgAbsUrl = UriUtils.getHeadImgAbsUrl(domain, imageUrl);
        GlideUtil.displayWithError(this, headImgAbsUrl, headImage, R.drawable.lxr_head);
    }


    private void resetInfo() {

        // A card number is shown only for a smart card with a number; an empty number or a
        // non-smart card both display the unbound text.
        if (TextUtils.isEmpty(cardNo)) {
            showCardNumber("");
        } else if (isSmartCard) {
            showCardNumber(cardNo);
        } else {
            showCardNumber("");
        }

        studentNameText.setText(user.getRealName());
        classText.setText("");
        schoolText.setText("");
    }

    private void showCardNumber(String cardNo) {
        // The colour switches between grey for a bound number and the accent colour for the
        // unbound prompt. Class and school become INVISIBLE rather than GONE so the layout keeps
        // its space.
        boolean hasCardNo = !TextUtils.isEmpty(cardNo);
        if (hasCardNo) {
            studentNumberText.setText(String.format(getString(R.string.student_card_number_format), cardNo));
            studentNumberText.setTextColor(Color.parseColor("#FF6C6D72"));
        } else {
            studentNumberText.setText(R.string.no_bind_student_number);
            studentNumberText.setTextColor(Color.parseColor("#FF5D78FE"));
        }

        if (hasCardNo) {
            classText.setVisibility(View.VISIBLE);
            schoolText.setVisibility(View.VISIBLE);
        } else {
            classText.setVisibility(View.INVISIBLE);
            schoolText.setVisibility(View.INVISIBLE);
        }
        // Class mode visibility follows isSmartCard, not the argument, so passing an empty number
        // still leaves the checkbox shown for a smart card.
        setClassModeEnabled(isSmartCard);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: //返回键
                finish();
                break;
            case R.id.ll_card_contact: //通讯录
                if (checkSwitch(STUDENT_CONTACT_SET_SWITCH_KEY)) {
                    Intent contact = new Intent(this, StudentContactListActivity.class);
                    startActivity(contact);
                }
                break;
            case R.id.ll_security_guard: //安全守护
                // Passing null runs only the card checks, skipping the per-key permission lookup.
                if (checkSwitch(null)) {
                    String sgUrl = getSecurityUrl();
                    if (!TextUtils.isEmpty(sgUrl)) {
                        Intent security = new Intent(this, BrowserActivity.class);
                        security.putExtra("url", sgUrl);
                        security.putExtra("title", getString(R.string.security_guard));
                        // Page timeout in milliseconds, 30 seconds, passed to the browser screen.
                        security.putExtra("pageTimeout", 30 * 1000);
                        startActivity(security);
                    } else {
                        // The server's rejection message is preferred; while no request has failed
                        // yet, a generic wait message is shown.
                        if (TextUtils.isEmpty(securityGuardError)) {
                            ToastUtils.show("正在获取安全守护地址，请稍后重试!");
                        } else {
                            ToastUtils.show(securityGuardError);
                        }
                        // Starts the token request again, which on success chains into
                        // fetchSecurityUrl; it does nothing for non-Telpo cards or an empty card
                        // number.
                        fetchTelpoToken();
                    }
                }
                break;
            case R.id.ll_sso_setting: //SOS
                if (checkSwitch(SOS_SET_SWITCH_KEY)) {
                    Intent sso = new Intent(this, StudentSsoListActivity.class);
                    startActivity(sso);
                }
                break;
            case R.id.rl_change_card: //更换学生卡
                Intent changeCardIntent = new Intent(this, StudentChangeCardActivity.class);
                // Started for a result so that a successful change clears the Telpo token and
                // reloads student info in onActivityResult.
                startActivityForResult(changeCardIntent, REQUEST_CODE_CHANGE_CARD);
                break;
            case R.id.rl_change_phone: // 更换/添加手机号码
                if (checkSwitch(STUDENT_PHONE_SET_SWITCH_KEY)) {
                    Intent phoneIntent = new Intent(this, ChangeStudentPhoneActivity.class);
                    startActivity(phoneIntent);
                }
                break;
            case R.id.rl_class_mode: // 班级模式
                if (checkSwitch(null)) {
                    Intent classModel = new Intent(this, StudentClassPatternActivity.class);
                    startActivity(classModel);
                }
                break;
            case R.id.rl_family_number_set: // 亲情号码设置
                if (checkSwitch(FAMILYNO_SET_SWITCH_KEY)) {
                    Intent forFamily = new Intent(this, StudentFamilyNumberListActivity.class);
                    startActivity(forFamily);
                }
                break;
            case R.id.rl_give_money: //给孩子充钱
                if (checkSwitch(null)) {
                    if (domain != null) {
                        Intent payIntent = new Intent(this, UXinPublicWebActivity.class);
                        // Payment page address is the domain's vfs_url followed by a path from
                        // string resources, so a missing domain cannot build it.
                        payIntent.putExtra("url", domain.getVfs_url() + getString(R.string.ecard_pay_advertise_url));
                        payIntent.putExtra("title", getString(R.string.pay_for_child));
                        startActivity(payIntent);
                    } else {
                        showMessage("缺少用户信息，请重新登录后重试");
                    }
                }
                break;
            case R.id.rl_parent_leave_message: //家长留言.

                if (checkSwitch(null)) {
                    ParentContactResolver resolver = new ParentContactResolver(this);
                    // The resolver supplies the chat partner id; an empty id means the account
                    // link is missing, and no chat opens.
                    String parentFriendId = resolver.getReceiverId();
                    if (!TextUtils.isEmpty(parentFriendId)) {
                        if (isTianBoCard) {
                            //天波聊天
                            if (TextUtils.isEmpty(cardNo)) {
                                showMessage("请绑定电子学生证后再重试");
                                // Returns from onClick directly; the Telpo chat needs the card
                                // number as its device id.
                                return;
                            }

                            Intent messageIntent = new Intent(this, ParentSingleChatTelpoActivity.class);
                            messageIntent.putExtra("receiver_id", parentFriendId);
                            messageIntent.putExtra("imei", cardNo);
                            startActivity(messageIntent);

                        } else {

                            Intent messageIntent = new Intent(this, ParentSingleChatDetailActivity.class);
                            messageIntent.putExtra("receiver_id", parentFriendId);
                            startActivity(messageIntent);

                        }
                    } else {
                        showMessage("缺少学生账号信息，请重试");
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Replaces the auth info and redraws, completing the sync started in showStudentInfo when auth
     * info was missing.
     */
    @Subscribe
    public void onEvent(SSOAuthUpdateEvent event) {
        ssoAuthInfo = event.authInfo;
        updateContentView();
    }

    /**
     * Redraws only when the card type or number actually changed, avoiding a fragment replacement
     * or panel reset on repeated identical events.
     */
    @Subscribe
    public void onEvent(ECardUpdateEvent event) {
        if (updateCardInfo(event.getCardInfo().getCard_type(), event.getCardInfo().getCard_no())) {
            updateContentView();
        }
    }

    /**
     * Receives class-pattern results from either branch of loadClassPattern. The checked state is
     * set through setClassModeChecked so that displaying the server state does not trigger another
     * remote switch.
     */
    @Subscribe
    public void onEvent(ClassPatternTimeResult classPatternTimeResult) {
        if (classPatternTimeResult != null) {
            setClassModeEnabled(isSmartCard);
            setClassModeChecked(classPatternTimeResult.getStudy_time_switch() == 1);
        }
    }


    /**
     * 保存证件类型和号码，返回是否有变化
     */
    private boolean updateCardInfo(String cardType, String cardNo) {
        // Returns true when either value differs from the stored one after null is normalised by
        // StringUtil, e.g. stored "5"/"123" and new "5"/"124" gives true. The fields are
        // overwritten in every case.
        boolean needUpdateContent = false;
        //证件类型或证件号码不一致，则需要重新加载内容
        if(!StringUtil.getNotNullStr(cardType).equals(this.cardType)
                || !StringUtil.getNotNullStr(cardNo).equals(this.cardNo)) {
            needUpdateContent = true;
        }
        this.cardType = cardType;
        this.cardNo = cardNo;
        // Recomputed from the new type so a card change to or from "5" is reflected before the
        // caller redraws.
        isSmartCard = !TextUtils.isEmpty(cardType) && "5".equals(cardType);
        return needUpdateContent;
    }

    public void fetchTelpoToken() {
        // Token requests only make sense for a Telpo card with a number; other cards build their
        // security URL locally in getSecurityUrl.
        if (!isTianBoCard || TextUtils.isEmpty(cardNo)) {
            return;
        }
        TelpoApi.getTelpoToken(this,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Any parse failure is swallowed, leaving telpoToken and
                            // tokenTimestamp unchanged and skipping the security URL fetch.
                            telpoToken = new Gson().fromJson(response.toString(), TelpoTokenBean.class);
                            tokenTimestamp = System.currentTimeMillis();
                            LogUtil.v("getTelpoToken: received");
                            fetchSecurityUrl();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed token request is only logged; the next attempt comes from the
                        // security guard tap.
                        LogUtil.e("getTelpoToken: " + error.toString());
                    }
                });
    }

    /**
     * The access token is taken from the user info cache, not from the ssoAuthInfo field. The
     * parsed permission list is cached for hasPermission; an error response is ignored, leaving
     * the previous cache in place.
     */
    private void loadPermission() {
        String accessToken = "";
        SSOAuthInfo sso = UserInfoCacheUtil.getInstance().getSsoUserInfo();
        if (sso != null) {
            accessToken = sso.getUt();
        }
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        ESCardPermissionApi.getPermission(this, accessToken,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                ESCardPermission permissionResult = GsonUtil.fromJson(result, ESCardPermission.class);
                                CacheManager.setESCardPermissionInfo(permissionResult);
                            } catch (DataParseError e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
    }

    private void loadStudentInfo() {
        requestStudentInfo();
    }

    /**
     * 请求学生信息
     * 学生姓名   学生卡号   所在班级   所在学校
     */
    private void requestStudentInfo() {

        // The logged-in user's register name identifies the student; the lambdas route success and
        // failure to the two handlers below.
        StudentInfoApi.getStudentInfo(this, user.getRegisterName(),
                stuInfo -> onStudentInfoLoaded(stuInfo),
                error -> onStudentInfoError(error));
    }


    /**
     * A null response or a result below 1 counts as failure and only shows the unbound number
     * state, keeping the cached student info.
     */
    private void onStudentInfoLoaded(StudentInfo studentInfo) {
        if (studentInfo == null || studentInfo.getResult() < 1) {
            showCardNumber("");
            return;
        }

        this.studentInfo = studentInfo;
        CacheManager.setStuInfo(studentInfo);

        //头像
        loadHeadImage();

        // With a card type, a fresh StudentCardInfo is cached and isTianBoCard is refreshed before
        // updateCardInfo, so the loadClassPattern call below takes the correct branch for the new
        // card.
        if (!TextUtils.isEmpty(studentInfo.cardType)) {

            StudentCardInfo cardInfo = new StudentCardInfo();
            cardInfo.setCard_type(studentInfo.cardType);
            cardInfo.setCard_no(studentInfo.patCard);
            cardInfo.setMobile(studentInfo.concatNumber);
            cardInfo.setCardProvider(studentInfo.getCardProvider());
            CacheManager.setStudentCardInfo(cardInfo);
            isTianBoCard = cardInfo.isTianBoECard();
            // Redraw and a class-pattern reload happen only when the type or number changed; an
            // unchanged card keeps the current display apart from the new head image.
            if (updateCardInfo(studentInfo.cardType, studentInfo.patCard)) {
                updateContentView();
                loadClassPattern();
            }

        } else {

            // Without a card type the raw values are stored directly, bypassing updateCardInfo, so
            // isSmartCard keeps its previous value.
            this.cardType = studentInfo.cardType;
            this.cardNo = studentInfo.patCard;
            showCardNumber("");
        }

    }

    private void onStudentInfoError(VolleyError error) {
        showCardNumber("");
    }

    /**
     * 切换班级模式
     */
    CompoundButton.OnCheckedChangeListener classModeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The checkbox has already changed when this runs, so on denial the reverse of the
            // current state restores the previous one, through setClassModeChecked to avoid
            // re-entering this listener.
            if (checkSwitch(STUDY_TIME_SET_SWITCH_KEY)) {
                toggleClassMode();
            } else {
                setClassModeChecked(!classModeCheckBox.isChecked());
            }
        }
    };

    void toggleClassMode() {
        // Both remote paths need the cached student account; without it the checkbox stays in its
        // new state with no request.
        String stuNum = CacheManager.getStudentAccount();
        if (TextUtils.isEmpty(stuNum)) {
            showToast(R.string.errinfo_student);
            return;
        }

        // Example: the user checks the box, so isChecked is true, value is "1" and currentMode is
        // false, the state restored if the request fails.
        final String value = classModeCheckBox.isChecked() ? "1" : "0";
        final boolean currentMode = !classModeCheckBox.isChecked();
        showProgressDialog(R.string.waiting);
        if (isTianBoCard) {
            switchTelpoClassPattern();
        } else {
            setClassPatternRemote(stuNum, value, currentMode);
        }
    }

    /**
     * Every response and error path dismisses the progress dialog. A parsed error object or an
     * unparsable or empty response restores currentMode; a response without an error counts as
     * success.
     */
    public void setClassPatternRemote(String studentNumber, String mode, final Boolean currentMode) {

        StudentCardApi.setClassPattern(this, studentNumber, mode, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str_result) {
                        dismissProgressDialog();
                        if (str_result != null && !TextUtils.isEmpty(str_result)) {
                            try {
                                ApiResponseEntify result = GsonUtil.fromJson(str_result, ApiResponseEntify.class);
                                if (result != null && result.getError() != null) {
                                    LogUtil.i(str_result);
                                    showMessage(result.getError().getMessage());
                                    setClassModeChecked(currentMode);
                                } else {
                                    showToast(R.string.class_pattern_mode_switch_success_tip);
                                }
                            } catch (DataParseError e) {
                                e.printStackTrace();
                                showToast(R.string.class_pattern_mode_switch_failure_tip);
                                setClassModeChecked(currentMode);
                            }
                        } else {
                            LogUtil.i(str_result);
                            showToast(R.string.class_pattern_mode_switch_failure_tip);
                            setClassModeChecked(currentMode);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        LogUtil.i(error.getMessage());
                        showToast(R.string.class_pattern_mode_switch_failure_tip);
                        setClassModeChecked(currentMode);
                    }
                }
        );
    }

    public void switchTelpoClassPattern() {
        // currentOn is the state the user now wants and is sent to the Telpo API; currentMode is
        // the previous state used to revert on failure.
        final boolean currentOn = classModeCheckBox.isChecked();
        final boolean currentMode = !classModeCheckBox.isChecked();
        showProgressDialog(R.string.waiting);
        TelpoApi.switchClassPattern(this,
                cardNo,
                currentOn,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        dismissProgressDialog();
                        if (result != null && !TextUtils.isEmpty(result.toString())) {
                            try {
                                TelpoCardContactResult contactResult = GsonUtil.fromJson(result.toString(), TelpoCardContactResult.class);
                                // A non-zero code is a rejection, shown with the server message
                                // while the checkbox reverts.
                                if (contactResult != null && contactResult.getCode() != 0) {
                                    LogUtil.i(result);
                                    showMessage(contactResult.getMsg());
                                    setClassModeChecked(currentMode);
                                } else {
                                    showToast(R.string.class_pattern_mode_switch_success_tip);
                                }
                            } catch (DataParseError e) {
                                e.printStackTrace();
                                showToast(R.string.class_pattern_mode_switch_failure_tip);
                                setClassModeChecked(currentMode);
                            }
                        } else {
                            LogUtil.i(result);
                            showToast(R.string.class_pattern_mode_switch_failure_tip);
                            setClassModeChecked(currentMode);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        LogUtil.i(error.getMessage());
                        showToast(R.string.class_pattern_mode_switch_failure_tip);
                        setClassModeChecked(currentMode);
                    }
                }
        );
    }

    /**
     * The listener is detached around setChecked so that programmatic changes, such as reverts and
     * server state, never start another remote switch; it is reattached afterwards.
     */
    private void setClassModeChecked(boolean on) {
        classModeCheckBox.setOnCheckedChangeListener(null);
        classModeCheckBox.setChecked(on);
        classModeCheckBox.setOnCheckedChangeListener(classModeListener);
    }

    /**
     * Disabling also removes the checkbox from the layout.
     */
    private void setClassModeEnabled(boolean enabled) {
        classModeCheckBox.setEnabled(enabled);
        if (enabled) {
            classModeCheckBox.setVisibility(View.VISIBLE);
        } else {
            classModeCheckBox.setVisibility(View.GONE);
        }

    }


    /**
     * Looks for the head image in order: the student info photo; then, in the cached relation
     * list, the parent entry matching the current user's register name gives a student number,
     * whose student entry supplies the image; finally the current user's own image. Any exception,
     * such as a parse error or a null list during iteration, drops to the final fallback.
     */
    private String getHeadImageUrl() {
        StringBuilder headImgUrl = new StringBuilder();
        if (this.studentInfo != null && !TextUtils.isEmpty(this.studentInfo.getHeadPhoto())) {
            headImgUrl.append(this.studentInfo.getHeadPhoto());
            return headImgUrl.toString();
        }

        // 从好友列表中查找孩子的头像
        String friends_str = ActivityDelayHelper.getRelationAccountInfo(this, user.getMobile(), user.getRegisterName());
        TypeToken<List<Friend>> typeToken = new TypeToken<List<Friend>>() {
        };


        List<Friend> list_friends = null;
        try {
            list_friends = GsonUtil.fromJson(friends_str, typeToken);

            String student_number = null;
            // 取得父亲的student_number
            for (Friend friend : list_friends) {
                if (friend.isParent()
                        && !TextUtils.isEmpty(friend.getRegisterName())
                        && friend.getRegisterName().equals(user.getRegisterName())) {
                    student_number = friend.getStudent_number();
                    break;
                }
            }

            // 取得孩子的头像
            for (Friend friend : list_friends) {
                if (!TextUtils.isEmpty(student_number)
                        && friend.isStudent()
                        && student_number.equals(friend.getRegisterName())) {
                    headImgUrl.append(friend.getHeader_image_url());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 找不到时使用当前用户的头像
        if (TextUtils.isEmpty(headImgUrl.toString()))
            headImgUrl.append(UriUtils.getHeadImgAbsUrl(domain, user.getHeader_image_url()));

        return headImgUrl.toString();
    }

    /**
     * For a Telpo card this returns null once the token has expired and otherwise the last fetched
     * URL, which may still be empty; other cards get a URL built locally from the card number and
     * the student's name.
     */
    private String getSecurityUrl() {
        if (isTianBoCard) {
            if (isTokenExpired()) {
                return null;
            }
            return securityUrl;
        } else {
            return SecurityUrlBuilder.build(this, cardNo, studentInfo != null ? studentInfo.realName : "");
        }
    }

    /**
     * Requires a token with an access token that has not expired. The card number fills both id
     * parameters. Code 0 stores the redirect URL; any other code stores the server message for the
     * security guard toast, and request errors are ignored.
     */
    private void fetchSecurityUrl() {
        if (telpoToken == null || telpoToken.getData() == null || TextUtils.isEmpty(telpoToken.getData().getAccessToken())) {
            return;
        }
        if (isTokenExpired()) {
            return;
        }
        TelpoApi.getSecurityUrl(this,
                telpoToken.getData().getAccessToken(),
                cardNo,
                cardNo,
                "http://www.schoolportal.example/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            TelpoSecurityUrl result = new Gson().fromJson(response, TelpoSecurityUrl.class);
                            if (result.getCode() == 0) {
                                securityUrl = result.getData().getRedirectUrl();
                                securityGuardError = null;
                            } else {
                                VLog.error(TextUtils.isEmpty(result.getMessage()) ? "获取地址失败" : result.getMessage());
                                securityGuardError = result.getMessage();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a card change, drop the token and security URL so they are fetched again for the
        // new card, and reload student info, which redraws the home from the new card.
        if (requestCode == REQUEST_CODE_CHANGE_CARD && resultCode == RESULT_OK) {
            securityUrl = "";
            telpoToken = null;
            loadStudentInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so no event reaches this
        // activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Checks run in a fixed order and the first failure shows its message: no card number, then a
     * non-smart card, then, when a key is given, a denied permission.
     */
    private boolean checkSwitch(String switchKey) {
        if (TextUtils.isEmpty(cardNo)) {
            showToast(R.string.please_bind_card_num);
            return false;
        }
        if (!isSmartCard) {
            showToast(R.string.please_change_smart_card);
            return false;
        }
        if (null != switchKey && !hasPermission(switchKey)) {
            showMessage("暂无查看权限");
            return false;
        }
        return true;
    }

    /**
     * Expired when the token's age in whole seconds exceeds its expiration time. Example: with
     * 7200, an age of 7201000 ms gives 7201 and true, while 7200900 ms truncates to 7200 and gives
     * false. With no token or token data it reports not expired.
     */
    public boolean isTokenExpired() {
        long now = System.currentTimeMillis();
        if (telpoToken != null && telpoToken.getData() != null && (now - tokenTimestamp) / 1000 > telpoToken.getData().getExpirationTime()) {
            return true;
        }
        return false;
    }

    /**
     * The first cached item whose keyType equals the key decides, allowed only when its val is 1.
     * With no cache, no data list, or no matching item, access is allowed.
     */
    private boolean hasPermission(String key) {
        ESCardPermission localPermission = CacheManager.getESCardPermissionInfo();
        if (localPermission != null
                && localPermission.getData() != null) {
            for (int i = 0; i < localPermission.getData().size(); i++) {
                ESCardPermission.DataDTO item = localPermission.getData().get(i);
                if (key.equals(item.getKeyType())) {
                    return item.getVal() == 1;
                }
            }
        }
        return true;
    }

    /**
     * 广告地址
     */
    private String getAdvertiseUrl() {
        // The ad address is the domain's vfs_url plus a string resource path; without a domain the
        // fragment gets null.
        if (domain != null) {
            return domain.getVfs_url() + getString(R.string.ecard_advertise_url);
        }
        return null;
    }


    /**
     * 获取班级模式
     */
    private void loadClassPattern() {
        // Runs at startup too, so a missing student account shows an error toast on opening. Both
        // branches report only by posting a ClassPatternTimeResult on EventBus.
        String stuNumber = CacheManager.getStudentAccount();
        if (TextUtils.isEmpty(stuNumber)) {
            showToast(R.string.errinfo_student);
            return;
        }
        if (isTianBoCard) {
            loadTelpoClassPattern();
        } else {
            StudentCardApi.getClassPatternList(this, stuNumber,
                    new Response.Listener<ClassPatternTimeResult>() {
                        @Override
                        public void onResponse(ClassPatternTimeResult result) {
                            EventBus.getDefault().post(result);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LogUtil.e("getClassPatternList: " + error.getMessage());
                        }

                    });
        }
    }

    /**
     * The Telpo status is read by card number, and its boolean is mapped to 1 or 0 in a
     * ClassPatternTimeResult so the common event handler treats both card kinds alike. Parse
     * failures and missing data are dropped silently.
     */
    private void loadTelpoClassPattern() {
        String stuRealNumber = CacheManager.getStudentAccount();
        if (TextUtils.isEmpty(stuRealNumber)) {
            showToast(R.string.errinfo_student);
            return;
        }

        TelpoApi.getClassPatternStatus(this, cardNo,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (null != response) {
                            TelpoClassPatternTimeResult result;
                            try {
                                result = new Gson().fromJson(response, TelpoClassPatternTimeResult.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            if (result == null || result.getData() == null) {
                                return;
                            }
                            ClassPatternTimeResult result1 = new ClassPatternTimeResult();
                            int status = result.getData().isStatus() ? 1 : 0;
                            result1.setStudy_time_switch(status);
                            EventBus.getDefault().post(result1);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The raw error body is logged only when a network response with data
                        // exists, decoded with the platform default charset.
                        if (null != error && null != error.networkResponse && null != error.networkResponse.data) {
                            LogUtil.e("getClassPatternList: " + new String(error.networkResponse.data));
                        }
                    }
                });
    }
}
