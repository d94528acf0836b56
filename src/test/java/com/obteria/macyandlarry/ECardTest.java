/*
 * Robolectric tests drive the parent-side e-card screens against the stub server held by the
 * TestSupport.Server rule, checking both what each screen shows and what the server ends up
 * storing. Each test starts signed in through signIn, reaches the card home through the me tab
 * with openCard, then follows rows with next, which records the launching intent in started so a
 * result can later be fed back with receiveResult. The rows and texts helpers lay a recycler list
 * out at a phone size and flatten each row's text views into one string, while stored reads a
 * card's lists back from the server. Rebinding the student to another card number on the server
 * switches between the smart card, the TianBo card and a plain card, and CacheManager's static
 * caches are cleared because every screen reads from them.
 */
package com.obteria.macyandlarry;

import static com.obteria.macyandlarry.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obteria.macyandlarry.activity.FriendProfileActivity;
import com.obteria.macyandlarry.activity.GroupTreeActivity;
import com.obteria.macyandlarry.activity.ParentSingleChatDetailActivity;
import com.obteria.macyandlarry.activity.SettingActivity;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.ecard.*;
import com.obteria.macyandlarry.activity.x5web.BrowserActivity;
import com.obteria.macyandlarry.business.event.ECardUpdateEvent;
import com.obteria.macyandlarry.business.event.SSOAuthUpdateEvent;
import com.obteria.macyandlarry.config.SendStateConfig;
import com.obteria.macyandlarry.database.MessageDao2;
import com.obteria.macyandlarry.entity.ClassPatternTimeResult;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.StudentCardInfo;
import com.obteria.macyandlarry.entity.TelpoMessage;
import com.obteria.macyandlarry.fragment.WebAdFragment;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.webview.WebJsBridge;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The student e-card: its home, settings screens, both card platforms and the messages to a TianBo card. */
@RunWith(RobolectricTestRunner.class)
public class ECardTest {

    @Rule
    public TestSupport.Server rule = new TestSupport.Server();

    /**
     * Application context, used to build intents by hand and to hand to the message DAO and the
     * clipboard service.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;

    /** parent01 (child student01, bound to the student-card platform's smart card 8800001) signed in and paid. */
    @Before
    public void signIn() {
        server = rule.server;
        // Clears the service address and every e-card cache, so values left in these statics by an
        // earlier test cannot satisfy the awaits in openCard.
        Init.SERVICEIP = null;
        CacheManager.setStuInfo(null);
        CacheManager.setStudentCardInfo(null);
        CacheManager.setESCardPermissionInfo(null);
        signInPaid(server, "parent01", "parent123");
        // Cleared after signInPaid rather than before it, so whatever the sign-in stored is
        // dropped and openCard's await only passes once the me tab has loaded the SSO info itself.
        CacheManager.setAuthorInfo(null);
    }

    /** The intent that opened the last screen built by next(). */
    private Intent started;

    /** The next screen opened by a click, built as the system would. */
    private <T extends Activity> T next(Activity a, int id, Class<T> screen) {
        // The intent is kept in started because receiveResult needs the original request intent to
        // route a result back to the opening screen.
        started = click(a, id, screen);
        return open(screen, started);
    }

    private static String toast() {
        // Runs work posted to the main looper first, so a toast queued by a handler is shown
        // before its text is read; without this the previous toast's text could be returned.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The e-card home as a parent reaches it: the me tab (which loads the SSO and student info), its card row. */
    private ElectricStudentCardActivity openCard() throws Exception {
        // Cleared again on every call because several tests call openCard a second time after
        // rebinding the card, and a stale student info would let the await below pass before the
        // new one loads.
        CacheManager.setStuInfo(null);
        SettingActivity me = open(SettingActivity.class, null);
        // Both the student info and the SSO info must be loaded by the me tab before its card row
        // has anything to show.
        await(() -> CacheManager.getStuInfo() != null && CacheManager.getAuthorInfo() != null);
        Intent intent = click(me, R.id.stucard_layout, ElectricStudentCardActivity.class);
        // The default passed is true, so this only passes when the extra is present and set to
        // false, the value for a parent coming from the me tab.
        assertFalse(intent.getBooleanExtra("fromHome", true));
        ElectricStudentCardActivity card = open(ElectricStudentCardActivity.class, intent);
        // The home only becomes usable once the permission info and the card number on the student
        // info have both arrived; tests that follow rows rely on this wait.
        await(() -> CacheManager.getESCardPermissionInfo() != null && CacheManager.getStuInfo().patCard != null);
        return card;
    }

    /** The texts of each row of the screen's list (laid out as on a phone). */
    private static List<String> rows(Activity a) {
        // Robolectric does not lay views out on its own, so without the measure and layout below
        // the RecyclerView would have no bound children to read.
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // A fixed 1080 by 6000 size stands in for a phone; the tall height lets every row in these
        // tests be laid out at once, and only laid-out rows are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row becomes one string, for example a contact row whose two text views hold a
            // name and a number becomes the name, a space and the number once the trailing space
            // is trimmed.
            rows.add(texts(list.getChildAt(i)).trim());
        }
        return rows;
    }

    private static String texts(View v) {
        // EditText and Button are TextViews too, so an empty edit row adds only a space and trims
        // to the empty string, which is what the family-number test expects for its blank rows.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        // The ViewGroup check sits in the loop condition, so a view that is neither a TextView nor
        // a group contributes nothing.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Types name and phone into the edit screen's row. */
    private static void type(Activity a, int row, String name, String phone) {
        // Called only for its layout side effect, so that getChildAt below returns a bound row;
        // the row index is the child position in that layout.
        rows(a);
        View item = ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(row);
        ((EditText) item.findViewById(R.id.et_contact_name)).setText(name);
        ((EditText) item.findViewById(R.id.et_contact_phone)).setText(phone);
    }

    private static void pressButton(View root, String label) {
        // Matches the exact label and keeps recursing after a click, so every button carrying that
        // label under root is clicked.
        if (root instanceof Button && label.equals(((Button) root).getText().toString())) {
            root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            pressButton(((ViewGroup) root).getChildAt(i), label);
        }
    }

    /**
     * Joins name and phone with no space between them and entries with one space, e.g. two
     * contacts read back as two name-and-number words such as the one asserted after a delete.
     */
    private String stored(String cardNo, String list) {
        StringBuilder sb = new StringBuilder();
        // ecardCard returns the server's JSON object for a card number, and list is the key of one
        // of its arrays such as contact, family or sos.
        for (com.google.gson.JsonElement e : server.ecardCard(cardNo).getAsJsonArray(list)) {
            sb.append(e.getAsJsonObject().get("name").getAsString()).append(e.getAsJsonObject().get("phone").getAsString()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void homeShowsTheStudentAndCardFromTheStudentInfo() throws Exception {
        // The school name is awaited because it arrives with the SSO info, while the name, card
        // number and class lines are read straight after.
        ElectricStudentCardActivity card = openCard();
        await(() -> "北城第一实验小学".equals(text(card, R.id.tv_school)));
        assertEquals("姓名：李小明", text(card, R.id.tv_student_name));
        assertEquals("卡号：8800001", text(card, R.id.tv_student_number));
        assertEquals("一年级(1)班", text(card, R.id.tv_class));
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_back).getVisibility());
        assertEquals("8800001", CacheManager.getStuInfo().patCard);
        StudentCardInfo cached = CacheManager.getStudentCardInfo();
        // Type, mobile and the TianBo flag of the cached card info are compared as one string so a
        // single assertion covers the smart card's cache.
        assertEquals("5 13912340001 false", cached.getCard_type() + " " + cached.getMobile() + " " + cached.isTianBoECard());
    }

    @Test
    public void settingsEntriesFollowTheSchoolsSwitches() throws Exception {
        // Turning this school's phone switch off leaves only the phone row refused; the other rows
        // below still open their screens.
        server.setEcardSwitch("S110101", "STUDENT_PHONE_SET_SWITCH", 0);
        ElectricStudentCardActivity card = openCard();
        card.findViewById(R.id.rl_change_phone).performClick();
        // Nothing was started, which shows the refusal happens before any navigation, with the
        // toast as the only effect.
        assertNull(shadowOf(card).getNextStartedActivity());
        assertEquals("暂无查看权限", toast());
        // Each click call fails the test unless the row starts the named screen.
        click(card, R.id.ll_card_contact, StudentContactListActivity.class);
        click(card, R.id.ll_sso_setting, StudentSsoListActivity.class);
        click(card, R.id.rl_family_number_set, StudentFamilyNumberListActivity.class);
        click(card, R.id.rl_class_mode, StudentClassPatternActivity.class);
        click(card, R.id.rl_change_card, StudentChangeCardActivity.class);
    }

    @Test
    public void aCardMustBeBoundAndSmartAndHomeShowsTheAdvertOtherwise() throws Exception {
        // A null card number unbinds the student, so the home shows the bind prompt and every card
        // row answers with a toast instead of opening a screen.
        server.bindCard("student01", null);
        ElectricStudentCardActivity card = openCard();
        assertEquals("未绑定学生卡，点此绑定", text(card, R.id.tv_student_number));
        card.findViewById(R.id.ll_card_contact).performClick();
        assertEquals("请先绑定学生卡", toast());
        assertNull(shadowOf(card).getNextStartedActivity());

        server.bindCard("student01", "7700003"); // not a smart card, opened from home
        // Opened with no intent, so the fromHome extra is absent and the advert layout is expected
        // in place of the card content.
        ElectricStudentCardActivity home = open(ElectricStudentCardActivity.class, null);
        // Only the card info is awaited here; openCard's waits are skipped because this screen is
        // built directly.
        await(() -> CacheManager.getStudentCardInfo() != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.web_container_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.sv_ecard_content).getVisibility());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.web_container_layout) instanceof WebAdFragment);
        // The bridge is the one attached to the advert's web view, so calls on it act as the
        // page's own script would.
        WebJsBridge page = WebBridgeTest.bridge(home, R.id.web_ad_view); // the advert page's wait text shows until it hides it
        page.showAlert("加载中");
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing() && "加载中".equals(shadowOf(wait).getMessage().toString()));
        page.hideAlert();
        assertFalse(wait.isShowing());
        // Rows that need a smart card are refused with a toast while the plain card is bound.
        home.findViewById(R.id.rl_family_number_set).performClick();
        assertEquals("请更换为智能学生卡后使用", toast());
    }

    @Test
    public void classModeSwitchesOnBothPlatformsRollsBackAndListsPeriods() throws Exception {
        ElectricStudentCardActivity card = openCard();
        CheckBox box = card.findViewById(R.id.cb_class_mode);
        await(box::isShown);
        assertFalse(box.isChecked());
        // Checking the box is sent to the server, whose stored classMode goes from 0 to 1 before
        // the answer comes back.
        box.performClick();
        await(() -> server.ecardCard("8800001").get("classMode").getAsInt() == 1);
        // Polled with ShadowToast directly rather than through toast(), since await keeps retrying
        // until the reply has been handled.
        await(() -> "班级模式设置成功".equals(ShadowToast.getTextOfLatestToast())); // the answer reaches the app after the server stores it

        server.bindCard("student01", "8600002"); // TianBo, class mode on
        ElectricStudentCardActivity telpo = openCard();
        CheckBox telpoBox = telpo.findViewById(R.id.cb_class_mode);
        // The TianBo card starts with class mode on, so the box becomes checked once its state
        // loads, and the next click turns it off on the server.
        await(telpoBox::isChecked);
        telpoBox.performClick();
        await(() -> server.ecardCard("8600002").get("classMode").getAsInt() == 0);
        server.stop(); // the switch fails: the box goes back
        // The click checks the box locally; the failed request must then uncheck it again and show
        // the failure toast.
        telpoBox.performClick();
        await(() -> !telpoBox.isChecked() && "班级模式设置失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void telpoClassPeriodsAreMergedByTimeAndSorted() throws Exception {
        server.bindCard("student01", "8600002");
        StudentClassPatternActivity periods = next(openCard(), R.id.rl_class_mode, StudentClassPatternActivity.class);
        // Three rows are awaited before reading. The expected list shows periods with the same
        // times joined into one row, days separated by a list mark, and rows ordered by start time
        // and then end time: the two 08:00 rows put the 10:00 end before the 11:30 one, and 14:00
        // comes last.
        await(() -> rows(periods).size() == 3);
        assertEquals(Arrays.asList("08:00~10:00 星期六", "08:00~11:30 星期一、二", "14:00~16:30 星期一、五"), rows(periods));
    }

    @Test
    public void contactsListDeleteEditAndAdd() throws Exception {
        StudentContactListActivity list = next(openCard(), R.id.ll_card_contact, StudentContactListActivity.class);
        // Three contacts load; row 1 is read as one of them before it is clicked.
        await(() -> rows(list).size() == 3);
        assertEquals("妈妈 13900000002", rows(list).get(1));
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        // Clicking a row opens a dialog, and its delete button removes that contact on the server
        // as well as from the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        await(() -> rows(list).size() == 2);
        assertEquals("删除成功", toast());
        // Two contacts remain stored, in their original order.
        assertEquals("爸爸13900000001 王老师13800000001", stored("8800001", "contact"));

        StudentContactEditActivity add = next(list, R.id.iv_add_contact, StudentContactEditActivity.class);
        // The add screen shows the two existing contacts plus one blank row, which is row index 2.
        assertEquals(3, rows(add).size()); // a blank row to fill
        type(add, 2, "外婆", "13700000008");
        add.findViewById(R.id.save_btn_right).performClick();
        await(add::isFinishing);
        // RESULT_OK is what tells the list screen to reload once the result below is delivered.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("爸爸13900000001 王老师13800000001 外婆13700000008", stored("8800001", "contact"));
        // started still holds the add screen's intent from the next call above, so the result
        // reaches the list as the answer to that request.
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);
        await(() -> rows(list).size() == 3);

        // a TianBo card takes at most 25 contacts
        CacheManager.getStudentCardInfo().setCardProvider("5");
        List<Object> full = new ArrayList<>();
        // Builds exactly 25 contacts whose phones run from 13900000010 for i = 0 to 13900000034
        // for i = 24, each eleven digits long.
        for (int i = 0; i < 25; i++) {
            full.add(new Gson().fromJson("{\"name\":\"n" + i + "\",\"phone\":\"139000000" + (10 + i) + "\"}", Object.class));
        }
        // The list is passed as JSON under the list screen's extra key, as the list screen itself
        // would pass it.
        StudentContactEditActivity edit = open(StudentContactEditActivity.class, new Intent(app, StudentContactEditActivity.class)
                .putExtra(StudentContactListActivity.EXTRA_CONTACT_LIST_KEY, new Gson().toJson(full)));
        // With 25 already present, adding a row is refused with the limit toast.
        edit.findViewById(R.id.iv_add_contact).performClick();
        assertEquals("最多只能添加25个联系人", toast());
    }

    @Test
    public void familyNumbersEditPadsToFourRowsAndTheSavedListComesBack() throws Exception {
        StudentFamilyNumberListActivity list = next(openCard(), R.id.rl_family_number_set, StudentFamilyNumberListActivity.class);
        // Two family numbers are stored on the server for the smart card.
        await(() -> rows(list).size() == 2);
        FamilyNumberListEditActivity edit = next(list, R.id.save_btn_right, FamilyNumberListEditActivity.class);
        // The edit screen pads the two stored numbers with blank rows up to four; the blanks
        // flatten to empty strings.
        assertEquals(Arrays.asList("爸爸 13900000001", "妈妈 13900000002", "", ""), rows(edit));
        // Fills the last row and leaves row 2 blank; the stored list below holds three entries, so
        // the blank row is not saved.
        type(edit, 3, "爷爷", "13700000009");
        edit.findViewById(R.id.save_btn_right).performClick();
        await(edit::isFinishing);
        assertEquals("亲情号码已保存", toast());
        assertEquals("爸爸13900000001 妈妈13900000002 爷爷13700000009", stored("8800001", "family"));
        // The edit screen's result intent is passed back, and the list is asserted without
        // waiting, so it redraws straight from that intent.
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals(Arrays.asList("爸爸 13900000001", "妈妈 13900000002", "爷爷 13700000009"), rows(list));
    }

    @Test
    public void sosNumbersAtMostThreeOrOneForTianBo() throws Exception {
        StudentSsoListActivity list = next(openCard(), R.id.ll_sso_setting, StudentSsoListActivity.class);
        // The smart card has one stored SOS number, yet its edit screen offers three rows.
        await(() -> rows(list).size() == 1);
        assertEquals(3, rows(next(list, R.id.save_btn_right, SosListEditActivity.class)).size());

        server.bindCard("student01", "8600002");
        StudentSsoListActivity telpo = next(openCard(), R.id.ll_sso_setting, StudentSsoListActivity.class);
        await(() -> Arrays.asList("妈妈 13900000002").equals(rows(telpo)));
        SosListEditActivity edit = next(telpo, R.id.save_btn_right, SosListEditActivity.class);
        // For the TianBo card the edit screen offers one row, so row 0 replaces the stored number.
        assertEquals(1, rows(edit).size());
        type(edit, 0, "爸爸", "13900000001");
        edit.findViewById(R.id.save_btn_right).performClick();
        await(edit::isFinishing);
        assertEquals("紧急联系人已保存", toast()); // not the family-list text
        // Only the typed number is stored, replacing the previous one.
        assertEquals("爸爸13900000001", stored("8600002", "sos"));
    }

    @Test
    public void phoneChangesAfterTheWarning() throws Exception {
        ElectricStudentCardActivity card = openCard();
        ChangeStudentPhoneActivity cancelled = next(card, R.id.rl_change_phone, ChangeStudentPhoneActivity.class);
        // Choosing cancel on the warning closes the phone screen without changing anything.
        pressButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        assertTrue(cancelled.isFinishing());

        ChangeStudentPhoneActivity phone = next(card, R.id.rl_change_phone, ChangeStudentPhoneActivity.class);
        Dialog warning = ShadowDialog.getLatestDialog();
        // The warning's flattened text starts with its title followed by its message.
        assertTrue(texts(warning.getWindow().getDecorView()).startsWith("温馨提示 更换手机号后"));
        pressButton(warning.getWindow().getDecorView(), "确定");
        assertFalse(warning.isShowing());
        // After confirming, the field is prefilled with the cached mobile.
        assertEquals("13912340001", text(phone, R.id.et_phone_number));
        ((EditText) phone.findViewById(R.id.et_phone_number)).setText("1391234");
        phone.findViewById(R.id.btn_ok).performClick();
        // A seven-digit number is refused locally; the toast is read without waiting, so no
        // request is made.
        assertEquals("手机号格式不正确", toast());
        ((EditText) phone.findViewById(R.id.et_phone_number)).setText("13912349999");
        phone.findViewById(R.id.btn_ok).performClick();
        await(phone::isFinishing);
        assertEquals("学生卡手机号已更换为13912349999", toast());
        // The new number is stored on the server and in the cached card info alike.
        assertEquals("13912349999", server.ecardCard("8800001").get("mobile").getAsString());
        assertEquals("13912349999", CacheManager.getStudentCardInfo().getMobile());
    }

    @Test
    public void bindOrChangeTheCardByNumberOrScan() throws Exception {
        ElectricStudentCardActivity card = openCard();
        StudentChangeCardActivity change = next(card, R.id.rl_change_card, StudentChangeCardActivity.class);
        // Kept because the home later needs this request intent to receive the change screen's
        // result.
        Intent changeIntent = started;
        // a fresh install: the scan asks first (申请 / 取消), then the system; the scanner opens on the grant
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // On a fresh install the screen first shows its own dialog, whose positive and negative
        // buttons carry these labels.
        assertEquals("申请 取消", ask.getButton(Dialog.BUTTON_POSITIVE).getText() + " " + ask.getButton(Dialog.BUTTON_NEGATIVE).getText());
        ask.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent system = shadowOf(change).getNextStartedActivity();
        // The request goes out through the system permission intent and asks for the camera alone.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", system.getAction());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, system.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted and a granted result delivered to the fragment tagged
        // XXPermissions, which is what opens the scanner.
        change.getFragmentManager().findFragmentByTag("XXPermissions").onRequestPermissionsResult(1025,
                new String[]{Manifest.permission.CAMERA}, new int[]{0});
        ShadowLooper.idleMainLooper();
        // The scanner is embedded in the change screen's container rather than started as its own
        // screen.
        CaptureFragment scanner = (CaptureFragment) change.getFragmentManager().findFragmentById(R.id.fl_my_container);
        // a scanned card code: its key is a hidden resource, so the text stays as scanned and the check refuses it
        scanner.getAnalyzeCallback().onAnalyzeSuccess(null, "http://card.example/?smartStudyCard=Q0FSRA");
        assertEquals("http://card.example/?smartStudyCard=Q0FSRA", text(change, R.id.et_card_number));
        change.findViewById(R.id.btn_ok).performClick();
        // The card number check is answered by the server, so the refusal toast is awaited.
        await(() -> "卡号不存在，请核对后重新输入".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) change.findViewById(R.id.et_card_number)).setText("8600002");
        change.findViewById(R.id.btn_ok).performClick();
        await(change::isFinishing);
        // A valid number closes the screen and returns it under cardNo.
        assertEquals("8600002", shadowOf(change).getResultIntent().getStringExtra("cardNo"));
        // Delivering that result to the home makes it load the new card's info, redraw its number
        // and pick up the card's class mode.
        shadowOf(card).receiveResult(changeIntent, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        await(() -> "8600002".equals(CacheManager.getStudentCardInfo().getCard_no()));
        assertTrue(CacheManager.getStudentCardInfo().isTianBoECard());
        CheckBox box = card.findViewById(R.id.cb_class_mode); // the home is redrawn from the new card, class mode on
        await(() -> "卡号：8600002".equals(text(card, R.id.tv_student_number)) && box.isChecked());
    }

    @Test
    public void securityGuardTopUpAndLeaveAMessage() throws Exception {
        // The stub server's base URL, which prefixes every web page the home opens.
        String base = server.url();
        ElectricStudentCardActivity card = openCard();
        Intent guard = click(card, R.id.ll_security_guard, BrowserActivity.class);
        // The guard page URL carries the card number and the URL-encoded student name.
        assertEquals(base + "/page/ecard/security.html?cardNo=8800001&name=%E6%9D%8E%E5%B0%8F%E6%98%8E", guard.getStringExtra("url"));
        // Title and page timeout are compared together; the timeout is read with 0 as default, so
        // a missing extra would fail.
        assertEquals("安全守护 30000", guard.getStringExtra("title") + " " + guard.getIntExtra("pageTimeout", 0));
        Intent pay = click(card, R.id.rl_give_money, UXinPublicWebActivity.class);
        assertEquals(base + "/page/ecard/pay.html 给孩子充值", pay.getStringExtra("url") + " " + pay.getStringExtra("title"));
        // the child's user id comes from the student info that the home loaded, whatever the sign-in kept
        assertEquals("10003", click(card, R.id.rl_parent_leave_message, ParentSingleChatDetailActivity.class).getStringExtra("receiver_id"));

        server.bindCard("student01", "8600002"); // TianBo: the guard page comes from the platform, messages go to the card
        ElectricStudentCardActivity telpo = openCard();
        // For the TianBo card the guard URL comes from the platform asynchronously, so each try
        // clicks again and consumes the next started screen until one carries the platform page
        // with the card number as imei.
        await(() -> {
            telpo.findViewById(R.id.ll_security_guard).performClick();
            Intent next = shadowOf(telpo).getNextStartedActivity();
            return next != null && (base + "/telpo/page/security?imei=8600002").equals(next.getStringExtra("url"));
        });
        Intent message = click(telpo, R.id.rl_parent_leave_message, ParentSingleChatTelpoActivity.class);
        // Messages for the TianBo card open a separate chat screen carrying the child's user id
        // and the card number.
        assertEquals("10003 8600002", message.getStringExtra("receiver_id") + " " + message.getStringExtra("imei"));
    }

    /**
     * Binds the TianBo card and opens the chat from its home, as a parent would reach it.
     */
    private ParentSingleChatTelpoActivity openChat() throws Exception {
        server.bindCard("student01", "8600002");
        return next(openCard(), R.id.rl_parent_leave_message, ParentSingleChatTelpoActivity.class);
    }

    /**
     * Builds a stored outgoing message with message_id set to its content, so rows with different
     * texts also get different ids.
     */
    private static TelpoMessage row(String content, String createdAt, Integer state) {
        TelpoMessage m = new TelpoMessage();
        m.message_id = content;
        m.content = content;
        m.created_at = createdAt;
        m.sender_id = "10002";
        m.receiver_id = "10003";
        m.message_type = 1;
        m.is_come = 0;
        m.send_state = state;
        return m;
    }

    private static View messageText(ParentSingleChatTelpoActivity chat, int position) {
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.msg_list)).getRefreshableView();
        // getView with no convert view builds a fresh row, so no layout pass is needed to reach
        // its text view.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.tv_telpo_message);
    }

    @Test
    public void messagesToATianBoCardAreSentAndKept() throws Exception {
        ParentSingleChatTelpoActivity chat = openChat();
        ((EditText) chat.findViewById(R.id.et_msg)).setText("放学在门口等");
        chat.findViewById(R.id.btn_send).performClick();
        // The server keeps messages sent to the card in its messages array; one arrives here.
        await(() -> server.ecardCard("8600002").getAsJsonArray("messages").size() == 1);
        // The sent message carries the parent's relation to the child as the server stored it.
        assertEquals("李爸爸", server.ecardCard("8600002").getAsJsonArray("messages").get(0).getAsJsonObject().get("relationShip").getAsString());
        MessageDao2 dao = new MessageDao2();
        // The first row returned by this query is the latest message, whose state turns to SENT
        // once the server answers.
        await(() -> SendStateConfig.SENT.equals(dao.queryMessages(app, "10003", "1", 1, 0, 10).get(0).send_state));

        server.stop(); // no network: the message is kept as failed
        ((EditText) chat.findViewById(R.id.et_msg)).setText("收到请回复");
        chat.findViewById(R.id.btn_send).performClick();
        // Without the server the send fails, and the message is still stored locally with FAILED
        // state and its text.
        await(() -> SendStateConfig.FAILED.equals(dao.queryMessages(app, "10003", "1", 1, 0, 10).get(0).send_state));
        assertEquals("收到请回复", dao.queryMessages(app, "10003", "1", 1, 0, 10).get(0).content);
    }

    @Test
    public void aMessageTheCardRefusesIsKeptAsFailed() throws Exception {
        ParentSingleChatTelpoActivity chat = openChat();
        // Rebinding the child to the smart card makes the platform refuse the chat's card number.
        server.bindCard("student01", "8800001"); // the card was changed meanwhile: the platform answers 设备不存在
        ((EditText) chat.findViewById(R.id.et_msg)).setText("放学在门口等");
        chat.findViewById(R.id.btn_send).performClick();
        MessageDao2 dao = new MessageDao2();
        // The refusal is stored as FAILED just as a network failure is.
        await(() -> SendStateConfig.FAILED.equals(dao.queryMessages(app, "10003", "1", 1, 0, 10).get(0).send_state));
    }

    private PopupWindow menu() {
        // The popup menu is read from the application shadow because the chat shows it as a
        // window, not a dialog.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void historyTenAtATimeAndTheMessageMenu() throws Exception {
        MessageDao2 dao = new MessageDao2();
        // Twelve messages m10 to m21 with rising seconds, so time order matches name order; only
        // m21 is saved as failed.
        for (int i = 10; i < 22; i++) {
            dao.saveMessage(row("m" + i, "2026-01-01 08:00:" + i, i == 21 ? SendStateConfig.FAILED : SendStateConfig.SENT));
        }
        ParentSingleChatTelpoActivity chat = openChat();
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.msg_list)).getRefreshableView();
        // The first page holds ten messages; the refresh below loads the two older ones, putting
        // m10 at index 0.
        await(() -> list.getAdapter().getCount() == 10);
        chat.onRefresh(null); // pulled down: the older ones
        await(() -> list.getAdapter().getCount() == 12);
        assertEquals("m10", ((TelpoMessage) list.getAdapter().getItem(0)).content);

        messageText(chat, 0).performLongClick(); // copy, delete, forward
        PopupWindow menu = menu();
        ListView actions = menu.getContentView().findViewById(R.id.pop_content_list);
        assertEquals("[复制, 删除, 转发]", Arrays.toString(new Object[]{actions.getAdapter().getItem(0),
                actions.getAdapter().getItem(1), actions.getAdapter().getItem(2)}));
        // Item 0 copies the message text to the clipboard.
        actions.performItemClick(null, 0, 0);
        assertEquals("m10", ((android.text.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        messageText(chat, 0).performLongClick();
        ListView forward = menu().getContentView().findViewById(R.id.pop_content_list);
        // Forwarding opens the group tree with message type 9.
        forward.performItemClick(null, 2, 2);
        Intent sent = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupTreeActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(9, sent.getIntExtra("message_type", 0));
        messageText(chat, 0).performLongClick();
        menu().getContentView().<ListView>findViewById(R.id.pop_content_list)
                .performItemClick(null, 1, 1);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals(11, dao.queryMessages(app, "10003", "1", 1, 0, 20).size());

        messageText(chat, 10).performLongClick(); // the failed one: copy, delete, resend
        ListView resend = menu().getContentView().findViewById(R.id.pop_content_list);
        assertEquals("重发", resend.getAdapter().getItem(2).toString());
        // Resending the failed message, now at index 10 after the delete, delivers it to the
        // server's message list.
        resend.performItemClick(null, 2, 2);
        await(() -> server.ecardCard("8600002").getAsJsonArray("messages").size() == 1);

        View avatar = list.getAdapter().getView(0, null, list).findViewById(R.id.iv_telpo_avatar);
        // Tapping the avatar opens the sender's profile with the sender id from the message row.
        avatar.performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(FriendProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("10002", profile.getStringExtra("person_id"));
    }

    @Test
    public void eventsRedrawTheHome() throws Exception {
        ElectricStudentCardActivity card = openCard();
        CheckBox box = card.findViewById(R.id.cb_class_mode);
        await(box::isShown);
        ClassPatternTimeResult on = new ClassPatternTimeResult();
        on.setStudy_time_switch(1);
        // Events are handled as soon as they are posted, so each redraw is asserted without
        // waiting.
        EventBus.getDefault().post(on);
        assertTrue(box.isChecked());
        SSOAuthInfo moved = new Gson().fromJson("{\"ut\":\"x\",\"schoolName\":\"南湖中学\",\"schoolClasses\":[{\"className\":\"初一(2)班\"}]}", SSOAuthInfo.class);
        EventBus.getDefault().post(new SSOAuthUpdateEvent(moved));
        // An SSO update redraws the school and class lines from the first class in the event.
        assertEquals("南湖中学 初一(2)班", text(card, R.id.tv_school) + " " + text(card, R.id.tv_class));
        StudentCardInfo plain = new StudentCardInfo();
        plain.setCard_type("2");
        plain.setCard_no("7700003");
        ECardUpdateEvent changed = new ECardUpdateEvent();
        changed.setCardInfo(plain);
        // A card update with type 2 makes the home treat the card as not smart: the number line
        // shows the bind prompt and the class-mode box is hidden.
        EventBus.getDefault().post(changed);
        assertEquals("未绑定学生卡，点此绑定", text(card, R.id.tv_student_number));
        assertFalse(box.isShown());
    }
}
