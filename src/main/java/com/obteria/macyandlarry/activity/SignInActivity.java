/*
 * Runs the sign-in screen. The user picks an area, and the Domain fetched for it is applied to
 * Init's static service URLs before any login request is sent. A password login first looks up the
 * accounts related to the typed name. One match logs in at once, several open a picker, and none
 * shows an error. A successful login may carry an SSO payload that demands consent through a timed
 * agree dialog; otherwise login state is saved and contacts are synced (unless group friends are
 * already cached) before the main or first-use guide screen opens. Weixin and token logins arrive
 * as EventBus events and reuse the same login listeners, and currentDomain, selectedArea,
 * currentUser and relationFriends are shared state written by these asynchronous callbacks.
 */
package com.obteria.macyandlarry.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.activity.qrcode.ZbarActivity;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.api.contacts.ContactsApi;
import com.obteria.macyandlarry.api.parser.SsoAuthInfoParser;
import com.obteria.macyandlarry.api.request.RequestApi;
import com.obteria.macyandlarry.api.share.ShareHelper;
import com.obteria.macyandlarry.business.event.WxShareEvent;
import com.obteria.macyandlarry.business.event.WxLoginEvent;
import com.obteria.macyandlarry.business.FriendListFilter;
import com.obteria.macyandlarry.business.SyncStateManager;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.DDNSPop;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.RelationAcountPop;
import com.obteria.macyandlarry.util.StringUtil;
import com.umeng.analytics.MobclickAgent;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.register.manager.DomainManager;
import com.valrivel.register.router.Navigator;
import com.valrivel.register.entity.SelectArea;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * @describe 登陆界面
 */
public class SignInActivity extends BaseActivity {

    /**
     * Set from the login response in loginListener, then read by finishLogin, updateListener and
     * the sync error path, so it is only meaningful after a login has returned.
     */
    protected User currentUser;

    /* 单位集合 */
    public static List<Domain> domainList;
    /* 好友关系 */
    private List<Friend> relationFriends;
    /**
     * Domain returned for selectedArea; it stays null until a getDomain response arrives, and the
     * password-change and consent dialogs only show a select-area toast while it is null.
     */
    private Domain currentDomain;


    protected EditText unameEdit;
    protected EditText pwordEdit;
    /**
     * Request code handed to Navigator when opening the area picker and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_SELECT_AREA = 180531;
    TextView selectedAreaView;
    /**
     * Area chosen in the picker, restored in onCreate from the "select_area_key" preference; its
     * id is what every getDomain call uses to obtain currentDomain.
     */
    SelectArea selectedArea;

    /**
     * Holds whichever of the modify-password or charge dialogs is showing; each button clears it,
     * and onDestroy dismisses it if it is still set.
     */
    AlertDialog authDialog;

    /**
     * Consent dialog whose positive button agreeTimer disables and relabels while counting down.
     */
    AlertDialog infoAgreeDialog;

    /**
     * Passed as the local processor of getRelationAccounts; it only keeps the filtered list in
     * relationFriends so that saveRelationAccounts can persist it after a successful login, and
     * writes nothing to storage itself.
     */
    private LocalProcessor<List<Friend>> friendsProcessor = new LocalProcessor<List<Friend>>() {
        @Override
        public void save2Local(Context context, List<Friend> entity) {
            saveFriendsLocally(context, entity);
        }

        private void saveFriendsLocally(final Context context, final List<Friend> friends) {
            relationFriends = new FriendListFilter().filter(friends);
        }
    };

    /**
     * Chooses the login path by the number of filtered accounts. For example, three accounts open
     * the picker; exactly one logs in straight away with that account's register name and the
     * trimmed typed password, leaving the progress dialog up for the login; zero or a null list
     * shows the user-not-found message.
     */
    private Response.Listener<List<Friend>> friendsListener = new Response.Listener<List<Friend>>() {
        @Override
        public void onResponse(final List<Friend> friends) {
            List<Friend> remain = new FriendListFilter().filter(friends);
            if (remain != null && remain.size() > 1) {
                hideProgressDialog();
                showRelationAccountPicker(remain);
            } else if (remain != null && remain.size() == 1) {
                saveFriendAccount(remain.get(0));
                loginWithCredentials(remain.get(0).getRegisterName(),
                        pwordEdit.getText().toString().trim());
            } else {
                hideProgressDialog();
                showMessage("当前用户不存在!");
            }
        }

    };
    /**
     * 保存学生帐号
     *
     * @param friend
     */
    private void saveFriendAccount(Friend friend) {
        // The key is the userId followed by "student_account", so userId "42" gives
        // "42student_account"; an empty student number writes nothing and leaves any earlier value
        // for that user in place.
        if (!TextUtils.isEmpty(friend.getStudent_number())){
            // 保存学生帐号
            PreferencesUtils.putString(this, friend.getUserId() + "student_account",
                    friend.getStudent_number());
        }
    }
    /**
     * Success callback of the contacts sync started by syncUserThenEnter. It marks the user as no
     * longer updating, persists that, starts a second sync whose result only reaches userSaver,
     * then routes to the guide or main screen and closes sign-in.
     */
    protected Response.Listener<Void> updateListener = new Response.Listener<Void>() {
        // Stores the user that the follow-up sync returns through ProcessUtil.updateUser.
        private LocalProcessor<User> userSaver = new LocalProcessor<User>() {
            @Override
            public void save2Local(Context context, User user) {
                updateUserLocally(context, user);
            }

            private void updateUserLocally(Context context, User user) {
                ProcessUtil.updateUser(context, user);
            }
        };

        @Override
        public void onResponse(Void response) {
            hideProgressDialog();
            // The flag is kept as a string; the sync error path in syncUserThenEnter sets it to
            // "true" instead.
            currentUser.setFlag_of_updating("false");
            ProcessUtil.updateUser(getContext(), currentUser);
            // Both listeners are null, so this sync runs without any UI feedback and only its
            // local processor sees the result.
            ContactsApi.syncContacts(getContext(), null, null, userSaver);
            if (currentUser != null) {
                // isFirstUse defaults to true when no preference is stored, so a role that has
                // never finished the guide opens NavigateActivity with the user type in the
                // bundle.
                if (isFirstUse(currentUser.getType())) {
                    Bundle bd = new Bundle();
                    bd.putString("type", currentUser.getType());
                    openActivityWithBundle(NavigateActivity.class, bd);
                } else {
                    openActivity(MainActivity.class);
                }
            } else {
                openActivity(MainActivity.class);
            }
            // Finishing removes sign-in from the back stack once the next screen is opened.
            finish();
        }
    };
    /**
     * Shared success handler for password login and Weixin token login.
     */
    protected Response.Listener<User> loginListener = new Response.Listener<User>() {
        @Override
        public void onResponse(User user) {
            // The progress dialog is only touched while the activity is still alive, since the
            // response can arrive after the user has left.
            if (!isFinishing()) {
                hideProgressDialog();
            }
            currentUser = user;
            // A non-empty yjt_response is parsed as SSO info. An infoAllowUseNeed of "1" routes
            // through the consent dialog before finishLogin; a parse failure shows the retry
            // message and stops here without opening any screen.
            if (currentUser != null && !TextUtils.isEmpty(currentUser.getYjt_response())) {
                try {
                    SSOAuthInfo authInfo = new SsoAuthInfoParser().parse(currentUser.getYjt_response());
                    if ("1".equals(authInfo.getInfoAllowUseNeed())) {
                        showInfoAgreeDialog(user, authInfo);
                    } else {
                        finishLogin(user, authInfo);
                    }
                } catch (Exception ex) {
                    LogUtil.e("yjt_resonse parser fail.");
                    showMessage("登录失败，请稍后重试");
                }

            } else {
                // Without an SSO payload the session is reset, and login finishes with no auth
                // info to cache.
                resetSession();
                finishLogin(user, null);
            }
        }
    };

    /**
     * Last step of every login. It records the sign-in with analytics, stores the user, caches the
     * auth info when given, and clears the session cache. It then opens MainActivity immediately
     * if a group-friend row already exists locally, or syncs contacts first otherwise.
     */
    private void finishLogin(User user, SSOAuthInfo authInfo) {
        MobclickAgent.onProfileSignIn(user.getRegisterName());
        // Stores currentUser, which loginListener has set to the same object that is passed in as
        // user.
        ProcessUtil.updateUser(getContext(), currentUser);
        if (authInfo != null) {
            CacheManager.setAuthorInfo(authInfo);
        }
        clearSessionCache();
        if (hasGroupFriendsCached()) {
            openActivity(MainActivity.class);
            finish();
        } else {
            syncUserThenEnter();
        }
    }

    /**
     * Local processor of the login request. It saves login state only when an SSO payload is
     * present and does not ask for consent. With consent required, saving is left to the agree
     * button; with a blank payload nothing is saved here. Any exception is logged and swallowed.
     */
    protected LocalProcessor<User> userLocalProcessor = new LocalProcessor<User>() {
        @Override
        public void save2Local(Context context, User user) {
            processUserLocally(context, user);
        }

        private void processUserLocally(Context context, User user) {
            try {
                if (user != null && !StringUtil.isBlank(user.getYjt_response())) {
                    SsoAuthInfoParser parser = new SsoAuthInfoParser();
                    SSOAuthInfo authInfo = parser.parse(user.getYjt_response());
                    if (!"1".equals(authInfo.getInfoAllowUseNeed())){
                        saveLoginState(user);
                    }

                }
            } catch (Exception ex) {
                LogUtil.e("crash in SignInActivity:userLocalProcessor");
            }
        }
    };

    /**
     * Runs 6000 ms in 1000 ms ticks. Each tick disables the agree button and shows the whole
     * seconds left, e.g. 4900 ms remaining gives "4" through integer division. onFinish re-enables
     * the button with its plain label, so the user must wait out the countdown before agreeing.
     */
    CountDownTimer agreeTimer = new CountDownTimer(6000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (infoAgreeDialog != null) {
                Button button = infoAgreeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (button != null) {
                    button.setEnabled(false);
                    button.setText(String.format(getString(R.string.user_info_agree_format), String.valueOf(millisUntilFinished / 1000)));
                }
            }
        }

        @Override
        public void onFinish() {
            if (infoAgreeDialog != null) {
                Button button = infoAgreeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (button != null) {
                    button.setEnabled(true);
                    button.setText(R.string.user_info_agree);
                }
            }
        }
    };

    /**
     * Tries the special dialogs in a fixed order, modify-password first and then charge; only when
     * neither applies is the generic parsed message shown.
     */
    protected Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgressDialog();

            // Each helper returns true once it has handled the error, which stops the later
            // checks.
            boolean showDialog = showModifyPwdDialog(error);

            if (!showDialog) {
                showDialog = showChargeDialog(error);
            }

            if (!showDialog) {
                String errorMessage = new ErrorMessageParser().getErrorMessage(getContext(),
                        error);
                showMessage(errorMessage);
            }
        }
    };

    /**
     * Expects the error message to be JSON whose "error" object has an "extra" field that is
     * itself a JSON string. Only authFlg "100" builds the dialog, using authInfo as its text and
     * tmpToken for the password page. Non-JSON messages or missing keys throw, are logged, and
     * give false so the caller falls through.
     */
    private boolean showModifyPwdDialog(VolleyError error){
        try {
            JSONObject errObject = new JSONObject(error.getMessage());
            JSONObject errJsonObject = errObject.getJSONObject("error");
            JSONObject extraObject = new JSONObject(errJsonObject.getString("extra"));

            final String authFlg = extraObject.optString("authFlg");

            if ("100".equals(authFlg)){
                String title = getString(R.string.tip);
                String msg = extraObject.optString("authInfo");
                final String tmpToken = extraObject.optString("tmpToken");

                authDialog = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT).setTitle(title).setMessage(msg).setPositiveButton(R.string.modify_pwd,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a chosen area and fetched domain there is no base URL for the
                        // page, so only a toast is shown; the dialog is still dismissed.
                        if (selectedArea == null || currentDomain == null) {
                            showToast(R.string.select_area_tip);
                        } else {
                            Bundle bundle = new Bundle();
                            // The page URL is the domain's tms URL plus a fixed path, with
                            // tmpToken as its only query parameter.
                            bundle.putString("url", currentDomain.getTms_url() + "/tms/ucUser/uxinModifyUserPwd.do?tmpToken=" + tmpToken);
                            openActivityWithBundle(UXinPublicWebActivity.class, bundle);
                        }
                        dialog.dismiss();
                        authDialog = null;
                    }
                }).setNeutralButton(R.string.tv_cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        authDialog = null;
                    }
                }).create();

                // True is returned even when the activity is finishing and the dialog is not
                // shown, so no fallback message appears in that case.
                if (!isFinishing()){
                    authDialog.show();
                }

                return true;
            }else
                return false;
        }catch (Exception e){
            LogUtil.e("crash in showSimplePwdDialog");
        }
        return false;
    }

    /**
     * Reads the same nested JSON layout as showModifyPwdDialog, but reacts only to authFlg "84",
     * offering a charge button that opens phonePayUrl.
     */
    private boolean showChargeDialog(VolleyError error){
        try {
            JSONObject errObject = new JSONObject(error.getMessage());
            JSONObject errJsonObject = errObject.getJSONObject("error");
            JSONObject extraObject = new JSONObject(errJsonObject.getString("extra"));

            final String authFlg = extraObject.optString("authFlg");

            if ("84".equals(authFlg)){
                String title = getString(R.string.tip);
                String msg = extraObject.optString("authInfo");
                final String payUrl = extraObject.optString("phonePayUrl");

                authDialog = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT).setTitle(title).setMessage(msg).setPositiveButton(R.string.go_to_charge,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        authDialog = null;
                        // Tries an external viewer for the pay URL first; if no app resolves the
                        // intent, nothing opens. If any step throws, the same URL is opened in the
                        // in-app web page under the detail title instead.
                        try {
                            final Intent intent = new Intent();

                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(payUrl));
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }catch (Exception e){
                            Intent intent = new Intent(getContext(), UXinPublicWebActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", getString(R.string.detail_title));
                            bundle.putString("url", payUrl);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }).setNeutralButton(R.string.zhi_dao_le,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        authDialog = null;
                    }
                }).create();

                if (!isFinishing()){
                    authDialog.show();
                }

                return true;
            }else
                return false;
        }catch (Exception e){
            LogUtil.e("crash in showSuspendedDialog");
        }
        return false;
    }

    /**
     * Builds a consent dialog with the SSO tip text, or an empty message when the tip is blank,
     * and a single agree button. Outside touches do not close it. Agreeing sends agreeInfoUse to
     * the domain's SSO URL with the ut value, then saves login state and finishes login; with no
     * currentDomain it only shows the select-area toast.
     */
    private void showInfoAgreeDialog(final User user, final SSOAuthInfo info) {
        try {

            String title = getString(R.string.user_info_agree_title);
            String message = StringUtil.isBlank(info.getInfoAllowUseNeedTip()) ? "" : info.getInfoAllowUseNeedTip();

            infoAgreeDialog = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(title).setMessage(message)
                    .setPositiveButton(R.string.user_info_agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            if (currentDomain == null) {
                                showToast(R.string.select_area_tip);
                            } else {
                                RequestApi.agreeInfoUse(getContext(), currentDomain.getSso_url(), info.getUt());
                                saveLoginState(user);
                                finishLogin(user, info);
                            }

                        }
                    }).create();
            infoAgreeDialog.setCanceledOnTouchOutside(false);
            if (!isFinishing()) {
                infoAgreeDialog.show();
                // The timer starts together with the dialog, so the agree button begins disabled.
                agreeTimer.start();
            }
        } catch (Exception e) {
            LogUtil.e("crash in showInfoNeedDialog");
        }
    }

    /**
     * First step of every password login: shows a waiting dialog and asks for the accounts related
     * to the typed name. The list is handled by friendsProcessor, which keeps it for saving, and
     * by friendsListener, which chooses the path.
     */
    private void loadRelationAccounts(String userName) {

        showProgressDialog(R.string.waiting);
        RequestApi.getRelationAccounts(getContext(), userName, friendsListener, getErrorListener(), friendsProcessor);
    }

    /**
     * Matches by userId; a null user never matches.
     */
    private boolean isSameUser(User user, Friend friend) {
        return user != null && friend.getUserId().equals(user.getUserId());
    }

    /**
     * Loads the stored related-account JSON for the user's mobile and register name. When it holds
     * more than one entry, the entry with the same userId gets the user's password and is moved to
     * the end. For example, [A, B, C] with B matching is saved as [A, C, B]. Empty data, a single
     * entry or a parse failure leave the preference untouched.
     */
    private void updateRelationPassword(User user) {
        String friendInfo = ActivityDelayHelper.getRelationAccountInfo(getContext(), user.getMobile(), user.getRegisterName());
        if (!TextUtils.isEmpty(friendInfo)) {
            TypeToken<List<Friend>> token = new TypeToken<List<Friend>>() {
            };

            List<Friend> friends = null;
            try {
                friends = GsonUtil.fromJson(friendInfo, token);
            } catch (DataParseError e) {
                e.printStackTrace();
            }

            if (friends != null && friends.size() > 1) {
                for (int i = 0; i < friends.size(); i++) {
                    Friend friend = friends.get(i);
                    if (isSameUser(user, friend)) {
                        friend.setPwd(user.getPassword());
                        // 移到列表末尾后保存
                        friends.remove(friend);
                        friends.add(friend);
                        PreferencesUtils.putString(getContext(), "relation_account_info", GsonUtil.toJson(friends));
                        return;
                    }

                }
            }
        }

    }

    /**
     * Popup for the domain-list picker; showDomainPicker dismisses and replaces it on every call.
     */
    private DDNSPop domainPop;

    /**
     * 多帐户选择
     *
     * @param friends
     */
    private void showRelationAccountPicker(final List<Friend> friends) {
        // The soft keyboard is hidden so it does not cover the popup.
        ActivityDelayHelper.hideSoftInput(getContext(), unameEdit);

        // Each row of the popup carries its list index as the view tag, and that index selects the
        // friend to log in with.
        final RelationAcountPop popup = new RelationAcountPop();
        popup.setConfimListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new progress dialog is needed because friendsListener hid its own before
                // opening the picker.
                showProgressDialog(R.string.logining_tip);
                popup.dismiss();
                int tag = (Integer) v.getTag();
                Friend friend = friends.get(tag);
                saveFriendAccount(friend);
                loginWithCredentials(friend.getRegisterName(), pwordEdit.getText().toString().trim());
            }

        });
        popup.showActionWindow(findViewById(R.id.layout_sign_in), getContext(), friends);
    }

    /**
     * Login always starts with the related-account lookup rather than sending the typed name to
     * the login call directly.
     */
    private void performLogin() {
        loadRelationAccounts(unameEdit.getText().toString());
    }

    /**
     * Picks a domain from the static domainList. The chosen entry becomes currentDomain and is
     * applied; then either the password login runs or the forgot-password page opens, as
     * performLoginAfter says.
     */
    @Deprecated
    private void showDomainPicker(final boolean performLoginAfter) {
        ActivityDelayHelper.hideSoftInput(getContext(), unameEdit);

        if (domainPop != null) {
            domainPop.dismiss();
        }
        domainPop = new DDNSPop();

        domainPop.setConfimListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (Integer) v.getTag();
                Domain domain = domainList.get(tag);
                domainPop.dismiss();
                currentDomain = domainList.get(tag);

                applyDomain(currentDomain);
                if (performLoginAfter) {
                    performLogin();
                } else {
                    openForgetPwdPage();
                }
            }

        });
        domainPop.showActionWindow(findViewById(R.id.layout_sign_in),getContext(), domainList);
    }



    /**
     * Writes the domain's API, lp and download URLs into Init's static fields and saves the domain
     * with its JSON through DomainManager. It also stores the area name, the API host, and the
     * current time under the sync-state last-sync key. Requests that read Init's fields depend on
     * this having run first, which is why every getDomain callback calls it before going on.
     */
    private void applyDomain(Domain domain) {
        Init.SERVICEIP = domain.getApi_url();
        Init.SERVICE_CHANGELIANJIE_IP = domain.getLp_url();
        Init.DOWNLOAD_URL = domain.getDownload_url();
        domain.setUrl_json(new Gson().toJson(domain));
        DomainManager.getInstance().saveDomain(getContext(),domain);
        PreferencesUtils.putString(getContext(), "area_name", domain.getAreaName());
        PreferencesUtils.putString(getContext(), "host_api", Init.SERVICEIP);
        PreferencesUtils.putLong(getContext(), SyncStateManager.getInstance().getLastSyncTimeKey(), System.currentTimeMillis());
    }

    /**
     * Opens the picker at once when domains are already loaded, otherwise loads them first.
     */
    @Deprecated
    private void ensureDomainsLoaded() {
        if (!isDomainListEmpty()) {
            showDefaultDomainPicker();
        } else {
            loadDomainListThenPick();
        }
    }

    @Deprecated
    private void showDefaultDomainPicker() {
        showDomainPicker(true);
    }

    @Deprecated
    private boolean isDomainListEmpty() {
        // Null and an empty list both count as empty.
        return domainList == null || domainList.size() == 0;
    }

    /**
     * Fills the static list in the background with no error listener and no UI.
     */
    @Deprecated
    private void fetchDomainList() {
        RequestApi.getDomainList(getContext(), new Response.Listener<List<Domain>>() {
            @Override
            public void onResponse(List<Domain> domains) {
                domainList = domains;
            }
        }, null);
    }

    /**
     * Fetches only when the list is null, with a progress dialog; a non-null empty list goes
     * straight to the picker.
     */
    @Deprecated
    private void loadDomainListThenPick() {
        if (domainList != null) {
            showDefaultDomainPicker();
        } else {
            showTitledProgressDialog("提示", "正在获取域名列表...");
            RequestApi.getDomainList(getContext(), new Response.Listener<List<Domain>>() {
                @Override
                public void onResponse(List<Domain> domains) {
                    hideProgressDialog();
                    domainList = domains;
                    showDefaultDomainPicker();
                }
            }, getErrorListener());
        }
    }

    /**
     * The trimmed typed name is stored under "login_name" and used by onCreate to prefill the
     * field next time.
     */
    private void saveLoginName(String userName) {
        PreferencesUtils.putString(this, "login_name", userName);
    }


    /**
     * Persists relationFriends as JSON when it holds at least two accounts and clears the
     * preference to an empty string for zero or one. A null list, meaning the lookup never reached
     * the processor, leaves the stored value as it was.
     */
    private void saveRelationAccounts(User user) {
        if (relationFriends != null && relationFriends.size() > 1) {
            PreferencesUtils.putString(getContext(), "relation_account_info", GsonUtil.toJson(relationFriends));
        } else if (relationFriends != null && relationFriends.size() <= 1) {
            PreferencesUtils.putString(getContext(), "relation_account_info", "");
        }

    }
    /**
     * The order matters. The password is copied from the field first so updateRelationPassword can
     * store it, and the domain is attached before ProcessUtil.addUser persists the user. The typed
     * login name is saved last.
     */
    private void saveLoginState(User user) {
        user.setPassword(pwordEdit.getText().toString().trim());
        updateRelationPassword(user);
        LogUtil.i("登录用户名:" + user.getRegisterName() + "当前进程:" + android.os.Process.myPid());
        user.setDomain(currentDomain);
        saveRelationAccounts(user);
        ProcessUtil.addUser(getContext(), user);
        saveLoginName(unameEdit.getText().toString().trim());
    }

    /**
     * Shows the area name and fetches its Domain, which becomes currentDomain and is applied.
     * loginAfter true comes from the submit button and runs performLogin; false comes from
     * onCreate and only tries autoLogin. A null area or a null response does nothing.
     */
    private void loadDomainAndLogin(final boolean loginAfter) {
        if (selectedArea != null) {
            selectedAreaView.setText(selectedArea.getName());
            RequestApi.getDomain(selectedArea.getId(), this, new Response.Listener<Domain>() {
                @Override
                public void onResponse(Domain response) {
                    if (response != null) {
                        currentDomain = response;
                        applyDomain(response);
                        if (loginAfter) {
                            performLogin();
                        } else {
                            autoLogin();
                        }
                    }
                }
            }, this.getErrorListener());
        }
    }

    /**
     * Reads currentDomain without a null check; both callers set it just before calling.
     */
    private void openForgetPwdPage() {
        String url = currentDomain.getTms_url() + "/tms/ucUser/forgetPwdUxin.do";
        Intent intent = new Intent(this, UXinPublicWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isOtherApp", true);
        startActivity(intent);
    }

    /**
     * Needs a chosen area. It fetches and applies the domain, then opens the in-app web page on
     * the SSO Weixin login URL with token, openid and the domain's areacode as query parameters,
     * appended as given.
     */
    private void openWeixinLogin(final String token, final String openid) {
        if (selectedArea != null) {
            RequestApi.getDomain(selectedArea.getId(), this, new Response.Listener<Domain>() {
                @Override
                public void onResponse(Domain response) {
                    if (response != null) {
                        currentDomain = response;
                        applyDomain(response);

                        StringBuilder url = new StringBuilder();
                        url.append(currentDomain.getSso_url()).append(getString(R.string.sso_wx_login_url)).append("?token=")
                                .append(token).append("&openid=").append(openid).append("&areacode=")
                                .append(currentDomain.getAreaCode());
                        Intent intent = new Intent();
                        intent.putExtra("title", getString(R.string.wei_xin_login_title));
                        intent.setClass(getContext(), UXinPublicWebActivity.class);
                        intent.putExtra("url", url.toString());
                        startActivity(intent);
                    }
                }
            }, this.getErrorListener());
        }
    }

    /**
     * resetSession and clearSessionCache each build a fresh AboutHelper on the application
     * context.
     */
    private void resetSession() {
        com.obteria.macyandlarry.business.url.AboutHelper about = new com.obteria.macyandlarry.business.url.AboutHelper(getApplicationContext());
        about.resetSession();
    }

    private void clearSessionCache() {
        com.obteria.macyandlarry.business.url.AboutHelper about = new com.obteria.macyandlarry.business.url.AboutHelper(getApplicationContext());
        about.clearSessionCache();
    }

    /**
     * Only the teacher role, as Init defines it, reads the teacher key; every other type reads the
     * parent key. Both default to true when nothing is stored.
     */
    private boolean isFirstUse(String type) {
        boolean isFirst = false;
        if (Init.getInstance().getRoleTeacher().equals(type)) {
            isFirst = PreferencesUtils.getBoolean(getContext(), "is_frist_teacher_use", true);
        } else {
            isFirst = PreferencesUtils.getBoolean(getContext(), "is_frist_parent_use", true);
        }
        return isFirst;

    }

    /**
     * Shows a loading dialog and syncs contacts; success continues in updateListener. On failure
     * the app is still entered, but the user is stored with the updating flag set to "true".
     */
    protected void syncUserThenEnter() {
        showLoadingDialog("正在更新通讯录,请稍后...");
        ContactsApi.syncContacts(getContext(), updateListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                String errorMessage = "无数据或服务不可达";
                // Only connection and network errors get a parsed message; any other failure shows
                // the fixed no-data text.
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    errorMessage = new ErrorMessageParser().getErrorMessage(getContext(), error);
                }
                showMessage(errorMessage);
                currentUser.setFlag_of_updating("true");
                ProcessUtil.updateUser(getContext(), currentUser);
                if (currentUser != null) {
                    if (isFirstUse(currentUser.getType())) {
                        Bundle bd = new Bundle();
                        bd.putString("type", currentUser.getType());
                        openActivityWithBundle(NavigateActivity.class, bd);
                    } else {
                        openActivity(MainActivity.class);
                    }
                } else {
                    openActivity(MainActivity.class);
                }
                finish();
            }
        });
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // Acts only when the launch extras carry "autologin" equal to "1". It fills both fields
        // from the extras, reapplies currentDomain and runs the normal login. Any exception,
        // including missing extras, is swallowed and the screen is left for manual entry.
        try {
            Bundle bundle = this.getIntent().getExtras();
            if (StringUtil.getNotNullStr(bundle.getString("autologin")).equals("1")) {
                unameEdit.setText(bundle.getString("user_name"));
                pwordEdit.setText(bundle.getString("user_password"));
                applyDomain(currentDomain);
                performLogin();
            }
        } catch (Exception e) {
        }
    }

    protected void loginWithCredentials(String userName, String password) {
        // The login response goes to loginListener, failures to loginErrorListener, and
        // userLocalProcessor handles local saving of the user.
        RequestApi.login(getContext(), userName, password, loginListener, loginErrorListener, userLocalProcessor);
    }

    /**
     * True when t_groupFriend has at least one row; any database exception counts as no cache, so
     * finishLogin syncs contacts.
     */
    protected boolean hasGroupFriendsCached() {
        boolean result = false;
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance(this);
            result = helper.hasRecord("select * from t_groupFriend limit 1");
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The area picker returns the chosen area as JSON in "result". It is parsed, shown and
        // persisted, but its domain is only fetched on the next submit, forgot-password or Weixin
        // action.
        if (requestCode == REQUEST_SELECT_AREA && resultCode == RESULT_OK && data != null) {
            //返回区域选择
            try {

                selectedArea = new Gson().fromJson(data.getStringExtra("result"), SelectArea.class);
                selectedAreaView.setText(selectedArea.getName());
                PreferencesUtils.putString(getContext(), "select_area_key", new Gson().toJson(selectedArea));
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_signin);

        unameEdit = (EditText) findViewById(R.id.uname);
        pwordEdit = (EditText) findViewById(R.id.pword);
        selectedAreaView = (TextView) findViewById(R.id.tv_selected_area);

        // Prefill order: the saved login name, replaced by the intent's "user_name" extra whenever
        // extras exist. A missing extra then leaves the field empty.
        String userName = PreferencesUtils.getString(this,
                "login_name");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userName = bundle.getString("user_name");
            String errorMsg = bundle.getString("error_msg");

            // An error message passed in the launch intent is shown once on entry.
            if (StringUtil.getNotNullStr(errorMsg).length() > 0) {
                showMessage(errorMsg);
            }
        }

        if (userName != null && userName.trim().length() > 0) {
            unameEdit.setText(userName);
            unameEdit.setSelection(userName.length());
        } else {
            unameEdit.setText("");
        }

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.app_name);

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty and an area chosen; the domain is then fetched and
                // login starts from its callback.
                if (!StringUtil.getNotNullStr(unameEdit.getText().toString()).equals("") && !StringUtil.getNotNullStr(pwordEdit.getText().toString()).equals("")) {
                    if (selectedArea == null) {
                        showToast(R.string.select_area_tip);
                    } else {
                        loadDomainAndLogin(true);
                    }
                } else {
                    showToast(R.string.empty_account);
                }
            }
        });

        findViewById(R.id.ll_wechat_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedArea == null) {
                    showToast(R.string.select_area_tip);
                } else {
                    // Starts Weixin authorization; the result comes back through the WxShareEvent
                    // handler.
                    ShareHelper.getInstance(getContext()).sendWeixinAuth();
                }
            }
        });

        findViewById(R.id.ll_phone_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Init.isDebug selects the debug or release registration URL.
                String url = Init.isDebug ? getString(R.string.phone_register_debug_url) : getString(R.string.phone_register_url);
                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.putExtra("webTitle", true);
                intent.setClass(getContext(), UXinPublicWebActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.ll_scan_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ZbarActivity.class));
            }
        });

        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgetPwdFlow();
            }
        });

        findViewById(R.id.ll_banding_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm listener opens the same registration page as the phone-register
                // entry.
                showConfirmDialog(getString(R.string.binding_study_card_title),
                        getString(R.string.binding_study_card_tip), getString(R.string.binding_dialog_cancel),
                        getString(R.string.registeracountinfotitletip), null, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                String url = Init.isDebug ? getString(R.string.phone_register_debug_url) : getString(R.string.phone_register_url);
                                Intent intent = new Intent();
                                intent.putExtra("url", url);
                                intent.putExtra("webTitle", true);
                                intent.setClass(getContext(), UXinPublicWebActivity.class);
                                startActivity(intent);
                            }
                        }, null);
            }
        });

        CheckBox checkBox = (CheckBox) findViewById(R.id.toggle_show_pwd);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 利用CheckBox控制密码的可见与不可见
                if (isChecked) {
                    // Shows the password as plain text; the else branch masks it again.
                    pwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // 光标始终在最后
                pwordEdit.setSelection(pwordEdit.getText().toString().length());
            }
        });

        findViewById(R.id.ll_select_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen area comes back through onActivityResult under REQUEST_SELECT_AREA.
                Navigator.navigateForResult(SignInActivity.this, "/register/SelectAreaActivity", REQUEST_SELECT_AREA);
            }
        });

        //初始化所选区域
        String selectedAreaValue = PreferencesUtils.getString(getContext(), "select_area_key", "");
        // With a stored area, its domain is fetched at once with loginAfter false, which lets an
        // autologin intent proceed without user input.
        if (!StringUtil.isBlank(selectedAreaValue)) {
            selectedArea = new Gson().fromJson(selectedAreaValue, SelectArea.class);
            this.loadDomainAndLogin(false);
        }

        ShareHelper.getInstance(this);
        // 注册事件接收
        EventBus.getDefault().register(this);
    }


    /**
     * Always refetches and applies the domain for the chosen area before opening the
     * forgot-password page.
     */
    private void openForgetPwdFlow() {
        if (selectedArea == null) {
            showToast(R.string.select_area_tip);
        } else {
            RequestApi.getDomain(selectedArea.getId(), this, new Response.Listener<Domain>() {
                @Override
                public void onResponse(Domain response) {
                    if (response != null) {
                        currentDomain = response;
                        applyDomain(response);
                        openForgetPwdPage();
                    }
                }
            }, this.getErrorListener());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus to match the register call in onCreate. It also dismisses any
        // auth dialog and cancels the countdown so neither outlives the activity.
        super.onDestroy();
        // 注销事件接收
        EventBus.getDefault().unregister(this);
        if (authDialog  != null){
            authDialog.dismiss();
            authDialog = null;
        }
        if (agreeTimer != null) {
            agreeTimer.cancel();
        }
    }

    /**
     * EventBus callback for Weixin authorization: errCode 0 with a non-blank code goes on to
     * exchange the code, and any other errCode shows errMsg.
     */
    public void onEvent(final WxShareEvent shareEvent) {
        switch (shareEvent.errCode) {
            case 0:
                if (!StringUtil.isBlank(shareEvent.code)) {
                    loginWithWeixinCode(shareEvent.code);
                }
                break;
            default: {
                showMessage(shareEvent.errMsg);
            }
        }
    }

    /**
     * A JSON reply containing "errcode" means failure. Otherwise its openid and access_token are
     * passed to openWeixinLogin. Non-JSON replies or missing keys show the same failure toast.
     */
    private void loginWithWeixinCode(String code) {
        RequestApi.getWeixinAccessToken(this, code, new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jObject = new JSONObject(result);
                    if (jObject.has("errcode")) {
                        showToast(R.string.wx_login_failure);
                    } else {
                        String openid = jObject.getString("openid");
                        String access_token = jObject.getString("access_token");
                        openWeixinLogin(access_token, openid);
                    }
                } catch (Exception e) {
                    showToast(R.string.wx_login_failure);
                }
            }
        }, this.getErrorListener());

    }

    /**
     * Logs in with the event's user name and token and an empty password, through the same
     * listeners and processor as a password login. Events missing either value are ignored.
     */
    public void onEvent(final WxLoginEvent loginEvent) {
        if (!StringUtil.isBlank(loginEvent.userName) && !StringUtil.isBlank(loginEvent.token)) {
            showLoadingDialog("登录中，请稍后");

            RequestApi.loginWithToken(getContext(), loginEvent.userName,"", loginEvent.token, loginListener, loginErrorListener, userLocalProcessor);
        }
    }

}
