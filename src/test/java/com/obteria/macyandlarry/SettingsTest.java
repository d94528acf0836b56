/*
 * Exercises the me tab and the settings screens reached from it under Robolectric, with a stub
 * server held by a JUnit rule. reset clears the cached author and student info and Init.SERVICEIP;
 * signIn signs in a paid stub account and points SERVICEIP at the server so that web pages resolve
 * against its base URL. Most tests click a row, take the intent it started, and then either
 * compare that intent's page path with base stripped or build the next screen from it. They then
 * drive the new screen and check preferences, the database, broadcasts, notifications or the stub
 * server's accounts. Asynchronous loads are always waited on with await before their results are
 * read.
 */
package com.obteria.macyandlarry;

import static com.obteria.macyandlarry.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obteria.macyandlarry.activity.*;
import com.obteria.macyandlarry.activity.ecard.ElectricStudentCardActivity;
import com.obteria.macyandlarry.activity.x5web.BrowserActivity;
import com.obteria.macyandlarry.business.ContactBusiness;
import com.obteria.macyandlarry.business.event.ResetContactsEvent;
import com.obteria.macyandlarry.business.event.SSOAuthEvent;
import com.obteria.macyandlarry.business.url.AboutHelper;
import com.obteria.macyandlarry.config.AppConfig;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.database.FriendGroupDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.*;
import com.obteria.macyandlarry.service.RemindService;
import com.obteria.macyandlarry.util.*;
import com.valrivel.register.manager.DomainManager;
import com.valrivel.utils.permission.PermissionManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;
import java.util.function.IntConsumer;

import de.greenrobot.event.EventBus;
import stubserver.Account;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public TestSupport.Server rule = new TestSupport.Server();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the stub server's URL for the current test; page() strips it so that rows can be
     * compared by path and query alone.
     */
    private String base;

    @Before
    public void reset() {
        CacheManager.setAuthorInfo(null);
        CacheManager.setStuInfo(null);
        base = rule.server.url();
        // SERVICEIP is set back to base only by signIn, so a test that never signs in runs with it
        // null.
        Init.SERVICEIP = null;
    }

    /** A paid stub account as sign-in leaves it. */
    private User signIn(String name, String password) {
        User user = signInPaid(rule.server, name, password);
        // SERVICEIP is set after signInPaid so that the web pages the screens open are built on
        // the stub server's URL, which page() then strips.
        Init.SERVICEIP = base;
        return user;
    }

    private String page(Activity a, int id) {
        // Returns the url extra of the intent the row started with base removed, for example
        // leaving /tms/order/myOrder.html.
        return click(a, id, UXinPublicWebActivity.class).getStringExtra("url").replace(base, "");
    }

    private static void gone(Activity a, int... ids) {
        for (int id : ids) {
            assertEquals(View.GONE, a.findViewById(id).getVisibility());
        }
    }

    private static void touch(Activity a, int id) {
        // A single ACTION_DOWN at all-zero coordinates with no ACTION_UP after it, so the buttons
        // driven this way must react to the touch-down itself.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** The screen a row of 更多设置 (the me tab's last row) opens. */
    private <T extends Activity> ActivityController<T> fromMore(int row, Class<T> screen) {
        SettingMoreActivity more = open(SettingMoreActivity.class, null);
        assertEquals("更多设置", text(more, R.id.title));
        // The returned controller wraps the screen built from the row's started intent, so callers
        // can drive its lifecycle, as the permission test does with pause and resume.
        return controller(screen, click(more, row, screen));
    }

    private void insertGroupRow() {
        // Gives the database a local row for group 1101001 with bound arguments, so the group's
        // name can be read without the server.
        DatabaseHelper.getInstance(app).getWritableDatabase().execSQL(
                "insert into t_groupFriend (g_id, group_name) values (?, ?)", new Object[]{"1101001", "一年级(1)班"});
    }

    @Test
    public void meTabProfileSsoClassesAndAParentsRows() throws Exception {
        signIn("parent01", "parent123");
        // A controller is kept so the tab can later be paused and resumed, the way it is when the
        // user comes back to it.
        ActivityController<SettingActivity> meTab = controller(SettingActivity.class, null);
        SettingActivity me = meTab.get();
        // The name and the masked mobile come from the signed-in account, with four middle digits
        // of the mobile hidden.
        assertEquals("李爸爸 手机：139****0001", text(me, R.id.name) + " " + text(me, R.id.tel));
        // The school name and the student account arrive only after the screen opens, hence the
        // awaits.
        await(() -> "北城第一实验小学".equals(text(me, R.id.tv_content_myschool)));
        await(() -> "student01".equals(CacheManager.getStudentAccount()));
        assertEquals("我的", click(me, R.id.user_info_layout, UserInfoActivity.class).getStringExtra("preview"));

        // A parent sees neither the class-member row nor the repair row, while the order row is
        // shown and opens a web page with mType 4150.
        gone(me, R.id.rl_class_member, R.id.repair_layout);
        assertEquals(4150, click(me, R.id.my_order_layout, UXinPublicWebActivity.class).getIntExtra("mType", 0));
        assertEquals("/tms/order/myOrder.html", page(me, R.id.my_order_layout));
        assertEquals("/tms/student/editSchool.html", page(me, R.id.rl_my_school));
        assertEquals("/tms/student/editClass.html", page(me, R.id.rl_my_class));
        // The points page's query carries the signed-in username and an area code alongside the
        // path.
        assertEquals("/ub/points/index.html?username=parent01&areacode=110100", page(me, R.id.yxjfen_layout));
        assertEquals("/page/service/customer.html", page(me, R.id.qianniukefu_layout));
        click(me, R.id.about_layout, AboutActivity.class);
        click(me, R.id.cache_manager_layout, CacheManagerActivity.class);
        click(me, R.id.collection_manager_layout, FavoritesActivity.class);
        // The default passed to getBooleanExtra is true, so a missing fromHome extra would fail
        // this check just as a true value would.
        assertFalse(click(me, R.id.stucard_layout, ElectricStudentCardActivity.class).getBooleanExtra("fromHome", true));
        click(me, R.id.settings_layout, SettingMoreActivity.class);

        // A second class is added on the stub server, and the event then makes the tab fetch the
        // classes again.
        Account.SchoolClass second = new Account.SchoolClass();
        second.className = "一年级(2)班";
        rule.server.account("parent01").classes.add(second);
        EventBus.getDefault().post(new ResetContactsEvent()); // a class-change page's resetContactsAndUt
        meTab.pause().resume(); // back on the me tab
        // Both the joined class names, separated by 、, and a latest alert dialog that is no longer
        // showing are awaited together.
        await(() -> "一年级(1)班、一年级(2)班".equals(text(me, R.id.tv_content_myclass))
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void teachersRowsAndTheFlaggedContactsRefresh() throws Exception {
        User user = signIn("teacher01", "teacher123");
        // SsoLogins counts SSOAuthEvent posts; registering it before the screens open lets the
        // test wait for both of their sign-in answers.
        SsoLogins logins = new SsoLogins();
        EventBus.getDefault().register(logins);
        insertGroupRow();
        // With the refresh flag set, opening the me tab clears the flag, drops and refetches the
        // local groups, sets the friends refresh flag and records a last sync time.
        PreferencesUtils.putBoolean(app, ContactBusiness.CONTACTS_REFRESH_KEY, true);
        SettingActivity me = open(SettingActivity.class, null);
        await(() -> !PreferencesUtils.getBoolean(app, ContactBusiness.CONTACTS_REFRESH_KEY));
        // the local groups are dropped and fetched again at once
        await(() -> "一年级(1)班".equals(new FriendGroupDao().getGroupName(app, "1101001")));
        assertTrue(PreferencesUtils.getBoolean(app, FriendsActivity.FRIENDS_REFRESH_KEY));
        assertTrue(PreferencesUtils.getLong(app, "last_sync_time") > 0);
        await(() -> "北城第一实验小学".equals(text(me, R.id.tv_content_myschool)));

        // A teacher sees no repair, order or student-card rows, but the class-member row opens its
        // own page.
        gone(me, R.id.repair_layout, R.id.my_order_layout, R.id.stucard_layout);
        assertEquals("/tms/teacher/classMember.html", page(me, R.id.rl_class_member));
        // Whether the repair row shows depends on the domain's area code, so the saved domain is
        // rewritten through a JSON tree with that area code, and a freshly opened me tab then
        // shows the row.
        JsonObject domain = new Gson().toJsonTree(user.getDomain()).getAsJsonObject();
        domain.addProperty("areaCode", app.getString(R.string.area_code_zheng_zhou_gao_xin_qu));
        DomainManager.getInstance().saveDomain(app, new Gson().fromJson(domain, Domain.class));
        assertEquals("/page/setting/repair.html", page(open(SettingActivity.class, null), R.id.repair_layout));
        // Each screen's resume signs in to SSO (a teacher has no student info); both answers land before the failure.
        await(() -> logins.count == 2);

        // With a wrong stored password the next contacts refresh fails its re-sign-in: the author
        // info is cleared, an alert shows the failure message and last_sync_time goes back to 0.
        user.setPassword("wrong");
        ProcessUtil.updateUser(app, user);
        EventBus.getDefault().post(new ResetContactsEvent());
        await(() -> CacheManager.getAuthorInfo() == null && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("更新通讯录失败:身份验证失败，请重新登录",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, PreferencesUtils.getLong(app, "last_sync_time"));
    }

    /** Counts the SSO sign-in answers (AboutHelper.requestLogin posts one each). */
    public static class SsoLogins {
        int count;

        /**
         * greenrobot EventBus finds subscriber methods named onEvent by their parameter type, so
         * this public class and method need no annotation.
         */
        public void onEvent(SSOAuthEvent event) {
            count++;
        }
    }

    @Test
    public void aboutVersionCheckAndPages() throws Exception {
        signIn("teacher01", "teacher123");
        AboutActivity about = open(AboutActivity.class, null);
        assertEquals("1.0.0", text(about, R.id.banbentv));
        // The new-version marker is awaited because the version check answers only after the
        // screen has opened.
        await(() -> about.findViewById(R.id.newversion).getVisibility() == View.VISIBLE);
        Intent detail = click(about, R.id.xinbangengxin_layout, VersionUpdateDetailActivity.class);
        // The detail screen receives the version as a serializable extra, and version_id 2 is the
        // one the stub server returned.
        assertEquals(2, ((UxinVersion) detail.getSerializableExtra("uxinVersion")).getVersion_id());
        assertEquals("/page/version/intro.html", page(about, R.id.gongnengjianshao_layout));
        Intent guide = click(about, R.id.navigate_layout, NavigateActivity.class);
        // type and isSetting are joined so that one assertion checks both; with isSetting's
        // default of false, a missing extra would fail.
        assertEquals("2 true", guide.getStringExtra("type") + " " + guide.getBooleanExtra("isSetting", false));
        assertEquals("/page/uxin/rcode.html", page(about, R.id.uxin_rcode_layout));
    }

    @Test
    public void cacheManagerListsSelectsOpensDeletes() throws Exception {
        // The files are written where the cache screen looks, with sizes chosen so that every
        // selection gives a distinct total.
        File dir = new File(AppConfig.basePath + "/unxin/resources/");
        dir.mkdirs();
        String[] names = {"a.jpg", "b.pdf", "c.xyz"};
        for (int i = 0; i < 3; i++) {
            // File i gets 1024*(i+1) zero bytes, so a.jpg is 1 KB, b.pdf is 2 KB and c.xyz is 3
            // KB.
            java.nio.file.Files.write(new File(dir, names[i]).toPath(), new byte[1024 * (i + 1)]);
        }
        CacheManagerActivity cache = open(CacheManagerActivity.class, null);
        ListView list = cache.findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Rows are built from the adapter with no convert view, and their click and checkbox
        // listeners are exercised below.
        View[] rows = {list.getAdapter().getView(0, null, list), list.getAdapter().getView(1, null, list),
                list.getAdapter().getView(2, null, list)};
        assertEquals("b.pdf 2.0KB", text(rows[1], R.id.tv_file_name) + " " + text(rows[1], R.id.tv_file_size));

        // Select-all ticks all three files, 1+2+3 KB showing as 6.0KB; a second touch unticks them
        // all, and ticking b.pdf alone then shows 2.0KB.
        touch(cache, R.id.button_selectall);
        assertEquals("选中文件大小：6.0KB", text(cache, R.id.selected_size));
        touch(cache, R.id.button_selectall); // none
        rows[1].findViewById(R.id.cb_select).performClick();
        assertEquals("选中文件大小：2.0KB", text(cache, R.id.selected_size));

        // a.jpg has a known type, so a viewer intent whose data ends with the file name starts,
        // while c.xyz's extension is unknown and shows an alert instead.
        rows[0].performClick();
        assertTrue(shadowOf(cache).getNextStartedActivity().getDataString().endsWith("a.jpg"));
        rows[2].performClick();
        assertEquals("未知文件类型，无法识别", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Delete acts on the current selection, b.pdf only: after the positive button, the list
        // drops to two rows and only that file is gone from disk.
        touch(cache, R.id.button_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("false true", new File(dir, "b.pdf").exists() + " " + new File(dir, "a.jpg").exists());
    }

    @Test
    public void eyeCarePageHealthLightAndRestReminder() throws Exception {
        signIn("teacher01", "teacher123");
        ShadowAppOpsManager ops = shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE));
        // The lambda sets this app's write-settings AppOps mode for its own uid and package, and
        // it starts refused.
        IntConsumer writeSettings = mode -> ops.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), mode);
        writeSettings.accept(AppOpsManager.MODE_ERRORED);
        SettingEyeProtectActivity eye = fromMore(R.id.eye_protect_layout, SettingEyeProtectActivity.class).get();
        // The reminder starts at never.
        assertEquals("永不", text(eye, R.id.tv_remind_time));
        Intent care = click(eye, R.id.rl_eye_set, BrowserActivity.class);
        assertEquals(base + "/page/eyes/protect.html 护眼说明", care.getStringExtra("url") + " " + care.getStringExtra("title"));

        CheckBox light = eye.findViewById(R.id.cb_health_light);
        // Without the permission, ticking health light leaves the box unticked and sends the user
        // to the system write-settings screen.
        light.performClick();
        assertFalse(light.isChecked());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(eye).getNextStartedActivity().getAction());
        // a phone's settings page lets only an app that asks for the permission be allowed
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.WRITE_SETTINGS));
        writeSettings.accept(AppOpsManager.MODE_ALLOWED);
        light.performClick();
        // Once access is allowed, ticking sets this window's brightness to 40 of 255, about 0.157.
        assertEquals(40 / 255f, eye.getWindow().getAttributes().screenBrightness, 0.001f);
        // reopened: still ticked, the system brightness kept (manual, 40); unticking restores automatic brightness
        SettingEyeProtectActivity reopened = fromMore(R.id.eye_protect_layout, SettingEyeProtectActivity.class).get();
        CheckBox kept = reopened.findViewById(R.id.cb_health_light);
        assertTrue(kept.isChecked());
        ContentResolver system = app.getContentResolver();
        // The reopened screen finds the box still ticked and the system brightness mode still
        // manual, until unticking switches it back to automatic.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(system, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        kept.performClick();
        assertEquals(-1f, reopened.getWindow().getAttributes().screenBrightness, 0.001f); // automatic
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(system, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));

        eye.findViewById(R.id.rl_remind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_minte20).performClick();
        // Picking 20 minutes stores 20×60 = 1200 under time_remind_lenth and starts the remind
        // service with the same value in timeLenth.
        assertEquals("20分钟", text(eye, R.id.tv_remind_time));
        assertEquals(1200, PreferencesUtils.getInt(app, "time_remind_lenth"));
        assertEquals(1200, shadowOf(eye).getNextStartedService().getIntExtra("timeLenth", 0));

        // The service is built directly with a length of 2, so the rest toast falls due almost at
        // once.
        ServiceController<RemindService> service = Robolectric.buildService(RemindService.class,
                new Intent().putExtra("timeLenth", 2)).create().startCommand(0, 1);
        await(() -> ShadowToast.showedToast(app.getString(R.string.remind_rest_tip))); // time is up: rest
        PreferencesUtils.putInt(app, "time_remind_lenth", -100); // the stored "never" stops the ticks
        service.withIntent(new Intent()).startCommand(0, 2).destroy();
    }

    @Test
    public void notificationSwitchesKeptAndBroadcast() {
        signIn("teacher01", "teacher123");
        RemindSettingActivity remind = fromMore(R.id.remind_setting_layout, RemindSettingActivity.class).get();
        CheckBox sound = remind.findViewById(R.id.btn_switch);
        CheckBox vibration = remind.findViewById(R.id.btn_vibration_switch);
        // Turning vibration off stores false and broadcasts kaiguanstate with oper zhendong and a
        // zhendong extra of false.
        vibration.performClick();
        assertFalse(PreferencesUtils.getBoolean(app, "push_vibration_swith", true));
        assertEquals("zhendong false", lastBroadcast().getStringExtra("oper") + " " + lastBroadcast().getExtras().get("zhendong"));
        UxinApplication.sNFOldTime = 0;
        new NotifiyHelper().showNotification(app, groupMessage("明天见")); // a new message: it sounds, no vibration
        // With vibration off, the notification posted under id 11101001 for this group message has
        // sound alone as its defaults.
        assertEquals(Notification.DEFAULT_SOUND, shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(11101001).defaults);

        // Turning sound off stores false and makes the ring switch unclickable; turning it back on
        // ticks vibration again, stores true and broadcasts it.
        sound.performClick();
        assertFalse(PreferencesUtils.getBoolean(app, "push_ring_swith", true));
        assertFalse(remind.findViewById(R.id.btn_ring_switch).isClickable());
        sound.performClick(); // back on: ring and vibration are on again, whatever was chosen before
        assertTrue(vibration.isChecked() && PreferencesUtils.getBoolean(app, "push_vibration_swith", false));
        assertTrue(lastBroadcast().getBooleanExtra("zhendong", false));
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        // Only the newest broadcast is taken, and it must be kaiguanstate, so two calls in one
        // line read the same intent.
        assertEquals("kaiguanstate", sent.get(sent.size() - 1).getAction());
        return sent.get(sent.size() - 1);
    }

    @Test
    public void familyNumbersFillTheCardsSlots() throws Exception {
        signIn("parent01", "parent123");
        // requestLogin signs in to SSO, which fills the cached student info that the family screen
        // reads.
        new AboutHelper(app).requestLogin();
        await(() -> CacheManager.getStuInfo() != null);
        SettingFamilyActivity family = open(SettingFamilyActivity.class, null);
        ListView list = family.findViewById(R.id.list_view);
        // A type 2 card has three slots, so the list has three rows even before the numbers
        // arrive; the numbers then fill them in order.
        assertEquals(3, list.getAdapter().getCount()); // a type 2 card
        await(() -> "13900000002".equals(((FamilyNumAllEntity) list.getAdapter().getItem(1)).getParent_mobile()));
        FamilyNumAllEntity third = (FamilyNumAllEntity) list.getAdapter().getItem(2);
        // Joining the label and an empty mobile with a colon leaves the label followed by a single
        // colon.
        assertEquals("亲情号三:", third.getRemark() + ":" + third.getParent_mobile()); // order 4 has no slot
        shadowOf(list).performItemClick(1);
        Intent edit = shadowOf(family).getNextStartedActivity();
        assertEquals(FamilyModifyActivity.class.getName(), edit.getComponent().getClassName());
        // Clicking row 1 opens the edit screen with pos 1 and all three slots as the parents list.
        assertEquals("1 3", edit.getIntExtra("pos", -1) + " " + ((List<?>) edit.getSerializableExtra("parents")).size());

        CacheManager.setStuInfo(null);
        open(SettingFamilyActivity.class, null);
        // With no student info cached, the screen shows this toast instead of querying the
        // numbers.
        assertEquals("没有学生帐号，无法查询亲情号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionGuidesFollowTheGrants() {
        ActivityController<SettingPermissionActivity> c = fromMore(R.id.permission_setting_layout,
                SettingPermissionActivity.class);
        ListView list = c.get().findViewById(R.id.lv_content);
        // Row 1 offers the settings action while its permission is missing; after RECORD_AUDIO is
        // granted and the screen resumes, it reads 已开启 and row 0 stays unchanged.
        assertEquals("去设置", ((PermissionGuideEntity) list.getAdapter().getItem(1)).getAction());
        shadowOf((Application) app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Pause and resume make the screen check the permissions again, as returning from the
        // system settings would.
        c.pause().resume();
        assertEquals("去设置 已开启", ((PermissionGuideEntity) list.getAdapter().getItem(0)).getAction() + " "
                + ((PermissionGuideEntity) list.getAdapter().getItem(1)).getAction());

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_permission_action).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(c.get()).getNextStartedActivityForResult();
        // Row 0's action starts the app-details settings page for result with
        // PermissionManager.REQUEST_CODE and package: plus this package as data, and the three are
        // concatenated so one comparison checks them all.
        assertEquals(PermissionManager.REQUEST_CODE + Settings.ACTION_APPLICATION_DETAILS_SETTINGS + "package:"
                + app.getPackageName(), settings.requestCode + settings.intent.getAction() + settings.intent.getDataString());
    }

    /** A received message of the class group, as the push receiver would store it. */
    private static Message groupMessage(String text) {
        Message m = new Message();
        m.message_id = "3";
        m.message_type = 1;
        m.sender_id = "10002";
        // receiver_id and group_id are both the class group that insertGroupRow adds, so the
        // message belongs to that group's conversation.
        m.receiver_id = m.group_id = "1101001";
        m.receiver_type = 2;
        m.content = text;
        m.created_at = "2026-12-02 10:00:00";
        m.is_come = 1;
        return m;
    }

    /** The inbox row's name of the class group's conversation. */
    private static String groupRowName(ListView inbox) {
        for (int p = 0; p < inbox.getAdapter().getCount(); p++) {
            // The first row whose group_id is 1101001 gives the name, and null is returned until
            // that row exists, which keeps the awaits waiting.
            if ("1101001".equals(((Message) inbox.getAdapter().getItem(p)).group_id)) {
                return text(inbox.getAdapter().getView(p, null, inbox), R.id.tv_name);
            }
        }
        return null;
    }

    @Test
    public void renameGroupFromTheGroupChatInfo() throws Exception {
        signIn("teacher01", "teacher123");
        insertGroupRow();
        // The saved message gives the inbox a conversation for the group, and its name comes from
        // the inserted group row.
        new MessageDao().saveMessages(Collections.singletonList(groupMessage("家长会改到周五")));
        ActivityController<ChatListActivity> inboxTab = controller(ChatListActivity.class, null);
        ListView inbox = inboxTab.get().getListView();
        await(() -> "一年级(1)班".equals(groupRowName(inbox)));
        for (int p = 0; p < inbox.getAdapter().getCount(); p++) {
            if ("1101001".equals(((Message) inbox.getAdapter().getItem(p)).group_id)) {
                // Each row of the group is clicked, and the chat screen is then built from the
                // intent the inbox started.
                inbox.performItemClick(null, p, p);
            }
        }
        // The inbox is paused and stopped as when leaving it, so that the later restart reloads
        // its rows.
        inboxTab.pause().stop();
        ParentSingleChatDetailActivity chat = open(ParentSingleChatDetailActivity.class,
                next(inboxTab.get(), ParentSingleChatDetailActivity.class));
        Intent toInfo = click(chat, R.id.image_btn_right, GroupProfileChatInfoActivity.class);
        GroupProfileChatInfoActivity info = open(GroupProfileChatInfoActivity.class, toInfo);
        assertEquals("一年级(1)班", text(info, R.id.tv_group_name));

        Intent toRename = click(info, R.id.group_name_layout, RenameGroupActivity.class);
        RenameGroupActivity rename = open(RenameGroupActivity.class, toRename);
        EditText name = rename.findViewById(R.id.name_edit_text);
        name.setText("");
        rename.findViewById(R.id.btn_save).performClick();
        // An empty name is refused with an error set on the field.
        assertEquals("名字不能为空", String.valueOf(name.getError()));
        name.setText("一二三四五六七八九十一二三四五六七八九十一二");
        // The 22-character name is cut by the field to 20, as its length shows.
        assertEquals(20, name.length());
        name.setText("家校群");
        rename.findViewById(R.id.btn_save).performClick();
        await(rename::isFinishing);
        // Saving a valid name finishes the rename screen, and its result is handed to the info
        // screen, which updates the shown name.
        shadowOf(info).receiveResult(toRename, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("家校群", text(info, R.id.tv_group_name));
        // The info screen's result then reaches the chat screen, whose title changes, and the stub
        // server holds the new group name.
        shadowOf(chat).receiveResult(toInfo, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals("家校群", text(chat, R.id.title));
        assertEquals("家校群", rule.server.groupName("1101001"));
        inboxTab.restart().start().resume(); // back on the inbox
        // The inbox row shows the new name once the inbox restarts and reloads.
        await(() -> "家校群".equals(groupRowName(inbox)));
    }
}
