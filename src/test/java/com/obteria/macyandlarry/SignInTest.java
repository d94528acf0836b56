/*
 * Exercises the sign-in screen end to end under Robolectric, against the stub server that the
 * TestSupport.Server rule runs for each test. Each test first clears the kept user, the author
 * info and the service address. The tests then either choose an area through a real pick or write
 * the kept area straight into preferences. They wait until the area's Domain has pointed
 * Init.SERVICEIP at the stub server, then type credentials and follow what the screen does next:
 * the screen it starts, the dialog or popup it shows, the toast it raises, or what it keeps in the
 * database and preferences. Server-side state, such as which accounts are paid or need consent, is
 * set on rule.server before the screen acts, because the replies read it.
 */
package com.obteria.macyandlarry;

import static com.obteria.macyandlarry.TestSupport.await;
import static com.obteria.macyandlarry.TestSupport.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.activity.NavigateActivity;
import com.obteria.macyandlarry.activity.SignInActivity;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.qrcode.ZbarActivity;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.business.event.WxLoginEvent;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.register.activity.SelectAreaActivity;
import com.valrivel.register.manager.DomainManager;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Tests mark accounts on this server and compare Init.SERVICEIP with its url to tell that the
     * chosen area's Domain has been applied.
     */
    @Rule
    public TestSupport.Server rule = new TestSupport.Server();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Every test starts signed out and with no applied Domain, so nothing from an earlier test's
     * sign-in can open a screen or satisfy a Domain wait early.
     */
    @Before
    public void reset() {
        ProcessUtil.updateUser(app, null);
        CacheManager.setAuthorInfo(null);
        // Nulling SERVICEIP is what makes the wait in openWithArea mean that this test's Domain
        // fetch finished, not that an earlier one did.
        Init.SERVICEIP = null;
    }

    /** The sign-in screen with area 110100 already chosen (as a pick leaves it), once its Domain is applied. */
    private SignInActivity openWithArea() throws Exception {
        // The kept area is JSON under select_area_key, the same key the real pick writes in
        // aChosenAreaIsShownKeptAndItsDomainApplied, so setup treats the area as already chosen.
        PreferencesUtils.putString(app, "select_area_key", "{\"id\":\"110100\",\"name\":\"北城区\"}");
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The Domain is fetched after setup returns, so await polls until SERVICEIP equals the
        // stub url; typing before then would race that fetch.
        await(() -> rule.server.url().equals(Init.SERVICEIP));
        return activity;
    }

    /**
     * Strings are set as given, so an empty user name reaches the screen's own empty-account
     * check; submit is pressed at once after both fields are set.
     */
    private static void type(Activity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.uname)).setText(user);
        ((EditText) activity.findViewById(R.id.pword)).setText(password);
        activity.findViewById(R.id.submit).performClick();
    }

    /**
     * Returns the intent so a caller can assert on the screen and read an extra in one expression;
     * a null intent or component throws rather than failing the assertion.
     */
    private static Intent assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The next dialog the screen shows, other than its progress dialog. */
    private static AlertDialog awaitDialog() throws Exception {
        // A ProgressDialog shown during the request is skipped, or it would be returned before the
        // real dialog appears; the isShowing check also skips a dialog already dismissed, such as
        // one backed out of earlier, so each call waits for a new one.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aChosenAreaIsShownKeptAndItsDomainApplied() throws Exception {
        // No area is kept after reset, so the area row is pressed to open the picker for a result.
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        activity.findViewById(R.id.ll_select_area).performClick();
        Intent pick = assertOpens(SelectAreaActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent);

        SelectAreaActivity areas = Robolectric.buildActivity(SelectAreaActivity.class, pick).setup().get();
        ListView list = areas.findViewById(R.id.lv_area);
        // The area list loads from the stub server; three rows are expected, and row 1 is the one
        // whose name and code 310100 are checked below.
        await(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(1);
        assertTrue(areas.isFinishing());
        // The picker's result intent is handed back by hand, since these two activities were built
        // separately and Robolectric does not route results between them.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
        assertEquals("南湖区", ((TextView) activity.findViewById(R.id.tv_selected_area)).getText().toString());
        // The pick is kept under select_area_key, the preference the next start reads.
        assertTrue(PreferencesUtils.getString(app, "select_area_key", "").contains("310100"));

        // the next start fetches the kept area's Domain and applies it
        SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Only a fresh screen reads the kept area and fetches its Domain, so the check that the
        // area persists needs a second build and the same wait.
        await(() -> rule.server.url().equals(Init.SERVICEIP));
        assertEquals("南湖区", ((TextView) again.findViewById(R.id.tv_selected_area)).getText().toString());
        assertEquals("310100", DomainManager.getInstance().getDomain(app).getAreaCode());
        assertEquals("南湖区", PreferencesUtils.getString(app, "area_name", ""));
    }

    @Test
    public void signInKeepsTheUserAndOpensTheGuideOnTheRolesFirstUse() throws Exception {
        // The account is marked paid first; an unpaid one gets the charge dialog instead, as
        // refusalsStayInForceUnpaidThenMustChangePassword shows.
        rule.server.markPaid("teacher01");
        SignInActivity activity = openWithArea();
        type(activity, "teacher01", "teacher123");
        // No first-use flag is cleared here, so this role's first sign-in opens the guide, with
        // type 2 in its extra, rather than home.
        assertEquals("2", assertOpens(NavigateActivity.class, awaitStarted(activity)).getStringExtra("type"));
        // The stored user keeps the typed password as is and the code of the kept area, and
        // login_name keeps the typed name for the next visit.
        User user = ProcessUtil.getUserFromDb(app);
        assertEquals("teacher01", user.getRegisterName());
        assertEquals("teacher123", user.getPassword());
        assertEquals("110100", user.getDomain().getAreaCode());
        assertEquals("teacher01", PreferencesUtils.getString(app, "login_name", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMobileWithSeveralAccountsLetsTheUserPickOne() throws Exception {
        // Only parent01 is marked paid, and the first popup row is expected to lead to that
        // account.
        rule.server.markPaid("parent01");
        // With the parent first-use flag cleared, this sign-in ends on home rather than on the
        // guide.
        PreferencesUtils.putBoolean(app, "is_frist_parent_use", false);
        SignInActivity activity = openWithArea();
        type(activity, "13900000001", "parent123");
        // A mobile number with two accounts makes the screen show a popup list instead of signing
        // in; the list's row count is the number of accounts.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ViewGroup rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_list);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).performClick();
        assertOpens(MainActivity.class, awaitStarted(activity));
        assertEquals("parent01", ProcessUtil.getUser(app).getRegisterName());
        // The linked student account is kept in preferences under this key once the pick
        // completes.
        assertEquals("student01", PreferencesUtils.getString(app, "10002student_account", ""));

        // a later token sign-in with the password typed: the kept accounts hold no password
        EventBus.getDefault().unregister(activity);
        SignInActivity again = openWithArea();
        ((EditText) again.findViewById(R.id.pword)).setText("parent123");
        // The event carries a login token that the stub server issued for parent01, so the server
        // accepts this sign-in without a password check of its own.
        EventBus.getDefault().post(new WxLoginEvent("parent01", rule.server.issueLoginToken("parent01")));
        assertOpens(MainActivity.class, awaitStarted(again));
        // The kept accounts name parent01, but the typed password must not appear among them.
        assertTrue(PreferencesUtils.getString(app, "relation_account_info", "").contains("parent01"));
        assertFalse(PreferencesUtils.getString(app, "relation_account_info", "").contains("parent123"));
    }

    /** With no user kept, requests show the expired sign-in, from the main thread or a worker's. */
    @Test
    public void requestsWithoutAUserShowTheExpiredSignIn() throws Exception {
        // The callbacks are empty because only the toast is checked; with no user kept, this
        // main-thread request takes the expired sign-in path.
        ApiHelper.requestUploadToken(response -> { }, error -> { });
        Throwable[] thrown = new Throwable[1];
        // The same path is driven from a worker thread: a VolleyError is the expected outcome, and
        // any other throwable is stored so the test can fail on it after the thread ends.
        Thread worker = new Thread(() -> {
            try {
                ApiHelper.fetchSsoAuthInfo();
            } catch (VolleyError expected) {
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        worker.start();
        // await polls until the worker has ended, and the one-slot array carries its throwable out
        // of the lambda.
        await(() -> !worker.isAlive());
        assertNull(thrown[0]);
        // Idling the main looper runs what the two requests posted there before the latest toast
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.login_expire_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingInputUnknownUserAndWrongPasswordShowTheirMessages() throws Exception {
        // With no kept area, submit stops at the area tip before any request is sent.
        SignInActivity bare = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(bare, "teacher01", "teacher123");
        assertEquals(app.getString(R.string.select_area_tip), ShadowToast.getTextOfLatestToast());

        SignInActivity activity = openWithArea();
        // An empty user name is rejected on the screen, with no server round trip.
        type(activity, "", "teacher123");
        assertEquals(app.getString(R.string.empty_account), ShadowToast.getTextOfLatestToast());
        // The unknown user's refusal comes back from the server and is shown as a toast, so it is
        // awaited.
        type(activity, "nobody", "x");
        await(() -> ShadowToast.showedToast("当前用户不存在!"));
        // Marking teacher01 paid leaves the wrong password as the only refusal; neither refusal
        // keeps a user or opens a screen.
        rule.server.markPaid("teacher01");
        type(activity, "teacher01", "wrong");
        await(() -> ShadowToast.showedToast("用户名或密码错误"));
        assertNull(ProcessUtil.getUser(app));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void consentUnlocksAfterSixSecondsThenSignInFinishes() throws Exception {
        rule.server.markPaid("parent02");
        rule.server.markPaid("parent01");
        // Setting infoAllowUseNeed on parent01 makes its sign-in show the consent dialog before
        // any user is kept.
        rule.server.account("parent01").infoAllowUseNeed = true;
        SignInActivity activity = openWithArea();
        type(activity, "parent01", "parent123");
        awaitDialog().onBackPressed(); // declined: the next sign-in asks for its own consent
        type(activity, "parent02", "parent456");
        // A declined dialog stays dismissed, so awaitDialog waits here for the fresh consent
        // dialog of parent02.
        AlertDialog dialog = awaitDialog();
        assertEquals(app.getString(R.string.user_info_agree_title), shadowOf(dialog).getTitle().toString());
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // After five seconds of main-looper time the OK button is still disabled and no user is
        // kept yet.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(ok.isEnabled());
        assertNull(ProcessUtil.getUser(app));
        // One more second, six in all, enables OK.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertOpens(NavigateActivity.class, awaitStarted(activity));
        assertEquals("parent02", ProcessUtil.getUser(app).getRegisterName());
        assertEquals("parent456", ProcessUtil.getUser(app).getPassword());
        // Accepting records consent on the server for parent02 alone, so its flag clears while the
        // declined parent01 keeps its flag set.
        await(() -> !rule.server.account("parent02").infoAllowUseNeed);
        assertTrue(rule.server.account("parent01").infoAllowUseNeed);
    }

    @Test
    public void refusalsStayInForceUnpaidThenMustChangePassword() throws Exception {
        // No account is marked paid in this test, so teacher01 is refused with the charge dialog.
        SignInActivity activity = openWithArea();
        type(activity, "teacher01", "teacher123");
        AlertDialog charge = awaitDialog();
        assertEquals("您的帐号尚未开通服务，请缴费后使用", shadowOf(charge).getMessage().toString());
        assertEquals(app.getString(R.string.go_to_charge), charge.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // Backing out of the charge dialog keeps no user and starts nothing.
        charge.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(ProcessUtil.getUser(app));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the next refusal gets its own dialog: change the password on the web page, with the token
        type(activity, "teacher02", "123456");
        AlertDialog change = awaitDialog();
        assertEquals(app.getString(R.string.modify_pwd), change.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // Pressing the modify button opens the web page at the stub server's password page, with a
        // temporary token appended to its url.
        change.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent web = assertOpens(UXinPublicWebActivity.class, shadowOf(activity).getNextStartedActivity());
        assertTrue(web.getStringExtra("url").startsWith(
                rule.server.url() + "/tms/ucUser/uxinModifyUserPwd.do?tmpToken="));
        assertNull(ProcessUtil.getUser(app));
        // The screen is not finished, so the user is still on sign-in after the page.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void screenLinksOpenTheirPages() throws Exception {
        SignInActivity activity = openWithArea();
        EditText pword = activity.findViewById(R.id.pword);
        ((CheckBox) activity.findViewById(R.id.toggle_show_pwd)).setChecked(true);
        assertFalse(pword.getTransformationMethod() instanceof PasswordTransformationMethod);
        ((CheckBox) activity.findViewById(R.id.toggle_show_pwd)).setChecked(false);
        assertTrue(pword.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The phone-register url is a string resource, so it does not depend on the server
        // address.
        String phoneRegister = app.getString(R.string.phone_register_url);
        activity.findViewById(R.id.ll_phone_register).performClick();
        assertEquals(phoneRegister,
                assertOpens(UXinPublicWebActivity.class, shadowOf(activity).getNextStartedActivity()).getStringExtra("url"));
        // The forget-password url is built from the stub server's address and is awaited, since
        // the screen starts it only after a delay and does not start it at once.
        activity.findViewById(R.id.tv_forget_pwd).performClick();
        assertEquals(rule.server.url() + "/tms/ucUser/forgetPwdUxin.do",
                assertOpens(UXinPublicWebActivity.class, awaitStarted(activity)).getStringExtra("url"));
        activity.findViewById(R.id.ll_scan_register).performClick();
        assertOpens(ZbarActivity.class, shadowOf(activity).getNextStartedActivity());

        // bind a study card: confirm (the "register" button), then the phone-register page
        activity.findViewById(R.id.ll_banding_card).performClick();
        // The card confirm dialog has no positive button to use here; its negative button, labeled
        // with the register text, is the one that leads on.
        Button register = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.registeracountinfotitletip), register.getText());
        register.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(phoneRegister,
                assertOpens(UXinPublicWebActivity.class, shadowOf(activity).getNextStartedActivity()).getStringExtra("url"));

    }
}
