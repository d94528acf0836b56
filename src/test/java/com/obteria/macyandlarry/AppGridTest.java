/*
 * Robolectric tests for the app grid screen and for a few popups and a keyboard widget, run
 * against the local server provided by TestSupport.Server. Most tests sign in through TestSupport,
 * open TeachingApplistActivity, and then check grid tiles, new badges, adverts, and which Intent
 * each tap starts. Asynchronous results are waited for with TestSupport's await and awaitStarted.
 * reset runs before each test: it clears the service address, installs author info with one class,
 * and stops the UPNP manager, so every test starts from the same values for these.
 */
package com.obteria.macyandlarry;

import static com.obteria.macyandlarry.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obteria.macyandlarry.activity.RecommendDetail;
import com.obteria.macyandlarry.activity.TeacherRecommand;
import com.obteria.macyandlarry.activity.TeachingApplistActivity;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.cloudfolder.CloudFolderActivity;
import com.obteria.macyandlarry.activity.cloudfolder.PPTControlActivity;
import com.obteria.macyandlarry.activity.messages.ExpertRecommend;
import com.obteria.macyandlarry.adapter2.TopicActionListener;
import com.obteria.macyandlarry.database.AdvertisingDao;
import com.obteria.macyandlarry.database.JiaoXueYingYongDBO;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.*;
import com.obteria.macyandlarry.util.*;
import com.valrivel.lib_keyboard.EditTextWithKeyBoard;
import com.valrivel.register.manager.DomainManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

/**
 * Runs under Robolectric, so Android framework classes work inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AppGridTest {

    @Rule
    public TestSupport.Server rule = new TestSupport.Server();

    private final Context app = RuntimeEnvironment.getApplication();
    private String base;

    @Before
    public void reset() {
        // The server's base URL, used to build the expected URLs in the assertions.
        base = rule.server.url();
        // Cleared so no service address carries over from an earlier test.
        Init.SERVICEIP = null;
        // Gson reads this lenient JSON with unquoted names and single quotes; the class id
        // C1101001 comes back later as classId in the advert URL.
        CacheManager.setAuthorInfo(new Gson().fromJson("{schoolClasses:[{classId:'C1101001'}]}", SSOAuthInfo.class));
        // Stopped so no teaching machine is connected, which makes the PPT tile show its pairing
        // prompt.
        UPNPManagerUtil.getIntance().stop();
    }

    /**
     * Signs in on the server first, then opens the grid screen.
     */
    private TeachingApplistActivity open(String name, String password) {
        TestSupport.signIn(rule.server, name, password);
        return open();
    }

    /**
     * Opens another grid screen with whatever sign-in state is current, as parentFriendNewFlag
     * does for its second screen.
     */
    private TeachingApplistActivity open() {
        return TestSupport.open(TeachingApplistActivity.class, null);
    }

    private static GridView grid(TeachingApplistActivity a, int id) {
        return a.findViewById(id);
    }

    private static View row(GridView grid, int position) {
        // Asks the adapter for a fresh row with convertView null, so the row reflects the
        // adapter's current data rather than what is on screen.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static boolean isNew(GridView grid, int position) {
        // A tile counts as new only when app_new is VISIBLE; INVISIBLE and GONE both count as not
        // new.
        return row(grid, position).findViewById(R.id.app_new).getVisibility() == View.VISIBLE;
    }

    private static void tap(GridView grid, int position) {
        // Clicks with the fresh row, using position as the id too, then idles the main looper so
        // posted work such as starting a screen runs.
        grid.performItemClick(row(grid, position), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The teacher's grids, badges synced on resume, adverts fetched then cached, an advert's page; back → HOME. */
    @Test
    public void teacherGridBadgesAndAdverts() throws Exception {
        TeachingApplistActivity a = open("teacher01", "teacher123");
        assertEquals("应用", ((TextView) a.findViewById(R.id.title)).getText().toString());
        GridView first = grid(a, R.id.applist_layout);
        assertEquals("网上作业", ((TextView) row(first, 0).findViewById(R.id.app_title)).getText().toString());
        // The teacher's second grid has six tiles.
        assertEquals(6, grid(a, R.id.applist_layout2).getAdapter().getCount());
        // the server's badge (4111) and homework message (4123); 4122 has none
        await(() -> isNew(first, 0) && isNew(first, 1));
        assertFalse(isNew(first, 2));

        ViewPager slides = a.findViewById(R.id.adLogoView);
        // Polls until the pager holds both of the server's adverts.
        await(() -> slides.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the pages are laid out
        // The advert version is stored in preferences and both adverts in the local table; the
        // later screen reads these.
        assertEquals("3", PreferencesUtils.getString(app, "adertising_version"));
        assertEquals(2, new AdvertisingDao(app).queryAll().size());
        // Pages are found by title through their AdertisingItem tag, so the test doesn't depend on
        // child order.
        for (int i = 0; i < slides.getChildCount(); i++) {
            if ("暑期安全提醒".equals(((AdertisingItem) slides.getChildAt(i).getTag()).getTitle())) {
                slides.getChildAt(i).performClick();
            }
        }
        Intent page = awaitStarted(a);
        assertEquals(UXinPublicWebActivity.class.getName(), page.getComponent().getClassName());
        // The query carries the area code, the user name, usertype 2 for this teacher, and the
        // class id installed in reset.
        assertEquals(base + "/page/ad/2.html?from=app&areacode=110100&username=teacher01&usertype=2&classId=C1101001",
                page.getStringExtra("url"));
        assertEquals(4121, page.getIntExtra("mType", 0));

        // a new screen shows the cached adverts before any answer (the server has nothing newer)
        ActivityController<TeachingApplistActivity> again = Robolectric.buildActivity(TeachingApplistActivity.class).create();
        // The controller is built here rather than through open, so it is added to OPENED by hand.
        OPENED.add(again);
        // Checked right after create, before start and resume, so the two adverts can only come
        // from the cache.
        assertEquals(2, ((ViewPager) again.get().findViewById(R.id.adLogoView)).getAdapter().getCount());
        again.start().resume();

        // Back is not consumed: the screen starts the home screen and does not finish.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(a).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(a.isFinishing());
    }

    /** Each app type opens its screen (the account paid); the web apps through the server's page answer. */
    @Test
    public void teacherOpensAppsByType() throws Exception {
        // Marks the account as paid on the server before sign-in, so the package tile opens its
        // page.
        rule.server.markPaid("teacher01");
        TeachingApplistActivity a = open("teacher01", "teacher123");
        GridView first = grid(a, R.id.applist_layout), second = grid(a, R.id.applist_layout2);
        // Waits until the state of app 4122 is stored locally, so the tap on that tile is decided
        // the same way on every run.
        await(() -> new JiaoXueYingYongDBO().getState(4122) != null);

        // Position 3 of the first grid opens ExpertRecommend with message_type 5.
        tap(first, 3);
        Intent expert = awaitStarted(a);
        assertEquals(ExpertRecommend.class.getName(), expert.getComponent().getClassName());
        assertEquals(5, expert.getIntExtra("message_type", 0));
        tap(second, 5);
        assertTrue(awaitStarted(a).getStringExtra("url").endsWith("feedback.html"));
        tap(second, 2);
        assertEquals(CloudFolderActivity.class.getName(), awaitStarted(a).getComponent().getClassName());

        // PPT control: no teaching machine connected → pairing prompt; its OK starts the screen
        tap(second, 0);
        // No screen is started yet; the pairing dialog comes first.
        assertNull(shadowOf(a).getNextStartedActivity());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().contains("配对"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PPTControlActivity.class.getName(), awaitStarted(a).getComponent().getClassName());

        tap(second, 3); // hotspot settings: none on this device
        assertTrue(ShadowToast.getTextOfLatestToast().contains("wifi热点"));

        tap(first, 2); // 拓展提升: a package app, the account is paid → the server's page
        Intent web = awaitStarted(a);
        // A paid package app opens the server's page for its app id, with the tile's title and id
        // as extras.
        assertEquals(base + "/page/app/4122.html", web.getStringExtra("url"));
        assertEquals("拓展提升", web.getStringExtra("title"));
        assertEquals(4122, web.getIntExtra("mType", 0));
    }

    /** An unpaid account's package apps are refused (dialog, toast); in Hohhot the package page is offered. */
    @Test
    public void packageAppsGatedWhenUnpaid() throws Exception {
        TeachingApplistActivity a = open("teacher01", "teacher123");
        GridView first = grid(a, R.id.applist_layout), second = grid(a, R.id.applist_layout2);
        tap(first, 2); // refused whether the states are synced yet (the gate) or not (the server: no page)
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("开通")
                || String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("权限"));
        // Neither refusal path starts a screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        // After the states are synced, the next tap always takes the dialog path checked below.
        await(() -> new JiaoXueYingYongDBO().getState(4122) != null);

        tap(first, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有“拓展提升”的使用权限，请联系学校开通。", shadowOf(dialog).getMessage().toString());
        tap(second, 4); // 名师微课 in the second grid: a toast
        assertEquals("您还没有“名师微课”的使用权限，请联系学校开通。", ShadowToast.getTextOfLatestToast());
        // Idles first, so any start posted by the tap would already be recorded before the null
        // check.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(a).getNextStartedActivity());

        // Hohhot: the package page is offered
        DomainManager.getInstance().saveDomain(app, new Gson().fromJson(
                "{areaCode:'150100',tms_url:'" + base + "'}", Domain.class));
        // With area code 150100 saved through DomainManager, the same unpaid tile offers the
        // package page instead of refusing.
        tap(first, 2);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.neimenggu_no_grant_tip), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent page = awaitStarted(a);
        assertEquals(base + "/page/package/xueba.html", page.getStringExtra("url"));
    }

    /** The parent circle's "new" flag against the stored news id; opening it stores the newest. */
    @Test
    public void parentFriendNewFlag() throws Exception {
        TeachingApplistActivity first = open("parent01", "parent123");
        assertEquals("家长应用", ((TextView) first.findViewById(R.id.title)).getText().toString());
        await(() -> "12".equals(PreferencesUtils.getString(app, "parent_friend_newsid", "0"))); // the baseline
        // The stored id 12 equals the baseline set by the screen, so the tile is not new.
        assertFalse(isNew(grid(first, R.id.applist_layout2), 0));

        // Lowering the stored id to 11 makes the server's 12 newer, so the next screen shows the
        // flag.
        PreferencesUtils.putString(app, "parent_friend_newsid", "11");
        // Destroys the first screen, the oldest entry in OPENED, before a fresh screen works out
        // the flag again.
        OPENED.remove(0).pause().stop().destroy();
        TeachingApplistActivity again = open();
        GridView second = grid(again, R.id.applist_layout2);
        await(() -> isNew(second, 0));
        tap(second, 0);
        // The tap stores the newest id 12 again.
        assertEquals("12", PreferencesUtils.getString(app, "parent_friend_newsid"));
        assertEquals(base + "/page/app/4114.html", awaitStarted(again).getStringExtra("url"));
    }

    /** A recommendation received (come 1) or sent (0), as the push receiver stores it: its page's title and picture. */
    private Message recommendation(String id, int type, String title, String at, int come) {
        // content holds the detail JSON: the title, a picture served by the test server, and a
        // content_url that names the message id for the assertions.
        JsonObject detail = new JsonObject();
        detail.addProperty("title", title);
        detail.addProperty("image_url", base + "/files/ad1.png");
        detail.addProperty("content_url", base + "/rec/" + id);
        Message m = new Message();
        m.message_id = id;
        m.message_type = type;
        m.content = detail.toString();
        m.created_at = at;
        // is_come 1 marks a received message and 0 a sent one.
        m.is_come = come;
        return m;
    }

    /** A parent's recommendations: each tile lists the received ones of its type, newest first; a row opens it. */
    @Test
    public void parentRecommendationsListTheReceivedOnes() throws Exception {
        // Two received type-5 messages, one received type-11 message, and one sent type-5 message.
        new MessageDao().saveMessages(Arrays.asList(recommendation("1", 5, "读书节", "2024-03-01 08:00:00", 1),
                recommendation("2", 5, "春季运动会", "2024-04-01 08:00:00", 1),
                recommendation("3", 11, "古诗朗读", "2024-04-02 08:00:00", 1),
                recommendation("4", 5, "转发的推荐", "2024-04-03 08:00:00", 0)));
        TeachingApplistActivity a = open("parent01", "parent123");
        GridView first = grid(a, R.id.applist_layout);
        tap(first, 0); // 公益新闻
        ExpertRecommend expert = TestSupport.open(ExpertRecommend.class, awaitStarted(a));
        ListView list = expert.findViewById(R.id.list_view);
        // Two rows: message 4 is excluded because it was sent, and message 3 because it has
        // another type.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Newest first, so the April message comes before the March one.
        assertEquals("春季运动会", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        ImageView picture = row.findViewById(R.id.iv_icon);
        await(() -> picture.getDrawable() != null); // fetched from the server
        // Row 1 is the older message 1, whose content_url ends in /rec/1.
        list.performItemClick(null, 1, 1);
        Message opened = (Message) next(expert, RecommendDetail.class).getSerializableExtra("forward_msg");
        assertEquals(base + "/rec/1", opened.getDetail().getContent_url());

        tap(first, 1); // 老师推荐
        TeacherRecommand teacher = TestSupport.open(TeacherRecommand.class, awaitStarted(a));
        ListView teachers = teacher.findViewById(R.id.list_view);
        // Only message 3 has type 11.
        assertEquals(1, teachers.getAdapter().getCount());
        teachers.performItemClick(null, 0, 0);
        assertEquals("3", ((Message) next(teacher, RecommendDetail.class).getSerializableExtra("forward_msg")).message_id);
    }

    private static View popup() {
        // The application's most recent popup window, which must be showing.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    /** The popups: class wheel, like / comment, list choices, template, action menu. */
    @Test
    public void popupsChoose() throws Exception {
        TeacherRecommand screen = Robolectric.setupActivity(TeacherRecommand.class);
        View anchor = screen.findViewById(R.id.title);
        Gson gson = new Gson();

        List<SSOClassInfo> classes = Arrays.asList(gson.fromJson(
                "[{classId:'C1',className:'一班'},{classId:'C2',className:'二班'},{classId:'C3',className:'三班'}]",
                SSOClassInfo[].class));
        BJQClassPop classPop = new BJQClassPop();
        Object[] picked = new Object[1];
        classPop.setConfimListener(v -> picked[0] = v.getTag());
        // classes.get(1) is preselected, so the wheel centres on 二班.
        classPop.showActionWindow(anchor, screen, classes, classes.get(1));
        ViewGroup wheel = popup().findViewById(R.id.wheel);
        // The centre row is at childCount / 2; with 5 children, for example, that is index 2.
        View centre = wheel.getChildAt(wheel.getChildCount() / 2);
        assertEquals("二班", ((TextView) centre.findViewById(R.id.area_name)).getText().toString());
        wheel.getChildAt(wheel.getChildCount() / 2 + 1).performClick(); // the row below: 三班
        popup().findViewById(R.id.btn_confirm).performClick();
        // The confirmed tag is 2, the index of 三班 in the list.
        assertEquals(2, picked[0]);

        Topic topic = new Topic();
        List<String> calls = new ArrayList<>();
        TopicActionListener listener = new TopicActionListener() {
            public void onLike(View itemView, Topic t, boolean like) {
                calls.add("like " + like);
            }

            public void onComment(View itemView, View v, Topic t, int position) {
                calls.add("comment " + position + " " + (itemView == anchor));
            }
        };
        // The 3 passed here comes back as the position in onComment.
        BJQFloatPop floatPop = new BJQFloatPop(anchor, topic, false, 3);
        floatPop.setFLoatPopListener(listener);
        floatPop.showActionWindow(anchor, screen);
        popup().findViewById(R.id.tv_like).performClick();
        floatPop.showActionWindow(anchor, screen);
        popup().findViewById(R.id.tv_comment).performClick();
        // Each click records one call in order, and the itemView passed to onComment is the anchor
        // given to the constructor.
        assertEquals(Arrays.asList("like true", "comment 3 true"), calls);

        int[] chosen = {-1, -1};
        BJQMediaPop<String> mediaPop = new BJQMediaPop<>();
        mediaPop.setOnItemClickListener((parent, view, position, id) -> chosen[0] = position);
        mediaPop.showActionWindow(anchor, screen, Arrays.asList("拍照", "相册"));
        ListView list = popup().findViewById(R.id.lv_pop);
        assertEquals("相册", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        list.performItemClick(null, 1, 1);
        assertEquals(1, chosen[0]);
        PopupWindow media = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5000, 5000, 0)); // beside the list
        // A touch outside the list dismisses the popup.
        assertFalse(media.isShowing());

        PerformTemplatePop templatePop = new PerformTemplatePop();
        templatePop.setOnItemClickListener((parent, view, position, id) -> chosen[1] = position);
        templatePop.showActionWindow(anchor, screen, Arrays.asList(gson.fromJson(
                "[{content:'上课认真听讲'},{content:'积极回答问题'}]", TemplateContent[].class)));
        ListView templates = popup().findViewById(R.id.lv_template);
        // The item's toString gives its content text.
        assertEquals("积极回答问题", templates.getAdapter().getItem(1).toString());
        templates.performItemClick(null, 0, 0);
        assertEquals(0, chosen[1]);
        PopupWindow template = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup().findViewById(R.id.btn_edit_self).performClick();
        // The edit-self button closes the template popup.
        assertFalse(template.isShowing());

        PopupWindowUtil<BaseItem> menu = new PopupWindowUtil<>();
        Object[] tag = new Object[1];
        menu.setItemClickListener(v -> tag[0] = v.getTag());
        menu.showActionWindow(anchor, screen, Arrays.asList(new BaseItem(1, "复制", R.drawable.icon_pp_copy),
                new BaseItem(2, "转发", R.drawable.icon_pp_forward)));
        LinearLayout column = (LinearLayout) popup();
        assertEquals(0xFF000000, ((ColorDrawable) column.getBackground()).getColor()); // black, not a resource id
        assertEquals(3, column.getChildCount()); // text, line, text
        assertEquals("转发", ((TextView) column.getChildAt(2)).getText().toString());
        column.getChildAt(2).performClick();
        // The tag is 1, the item's index, not its id of 2.
        assertEquals(1, tag[0]);
    }

    /** The safe-keyboard EditText reads its two XML attributes; default keyboard 1. */
    @Test
    public void keyboardEditTextReadsAttributes() {
        // Both attributes are set: keyboard type 2 and random numbers on.
        EditTextWithKeyBoard set = new EditTextWithKeyBoard(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.keyboard_type_default, "2").addAttribute(R.attr.random_num, "true").build());
        assertEquals(2, set.getKeyboartType());
        assertTrue(set.isRandomNum());
        EditTextWithKeyBoard plain = new EditTextWithKeyBoard(app, Robolectric.buildAttributeSet().build());
        // Without attributes the keyboard type is 1 and random numbers are off.
        assertEquals(1, plain.getKeyboartType());
        assertFalse(plain.isRandomNum());
    }
}
