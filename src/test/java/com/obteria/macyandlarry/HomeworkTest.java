/*
 * Robolectric tests that run a teacher's and a parent's homework and notice screens against the
 * rule's local test server, clicking real views and checking texts, started intents and dialogs.
 * Each test signs in through TestSupport, points Init.SERVICEIP at the server's URL and then opens
 * screens. It follows a started intent into the next screen with next(...) and open(...). Screens
 * are reached in the order a user would use them, and later steps rely on state the server kept
 * from earlier ones (corrections, reads, replies). Private helpers lay out adapter rows, find
 * dialog buttons, replay swipe gestures and pass intents through a parcel.
 */
package com.obteria.macyandlarry;

import static com.obteria.macyandlarry.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.activity.ImageViewPagerActivity;
import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.homework.*;
import com.obteria.macyandlarry.activity.messages.BJQActivity;
import com.obteria.macyandlarry.activity.notice.NoticeHistoryActivity;
import com.obteria.macyandlarry.adapter.HWHistoryAdapter;
import com.obteria.macyandlarry.adapter2.HWItemClickListener;
import com.obteria.macyandlarry.adapter2.HwWeikeActionListener;
import com.obteria.macyandlarry.adapter2.HwWeikeHistoryAdapter;
import com.obteria.macyandlarry.business.homework.content.loader.*;
import com.obteria.macyandlarry.config.PermissionConfig;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.*;
import com.obteria.macyandlarry.util.*;
import com.valrivel.mediapicker.ui.PictureGraffitiActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

import cn.hzw.doodle.DoodleParams;

/**
 * Native graphics mode makes bitmaps really render, so the doodle test can decode its saved JPEG
 * and read real pixel colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeworkTest {

    /**
     * The rule supplies the test server; its URL is the prefix of every expected file and page URL
     * below.
     */
    @Rule
    public TestSupport.Server rule = new TestSupport.Server();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server's root URL, refreshed before each test and used to build expected URLs such as
     * base + "/files/ad2.png".
     */
    private String base;

    @Before
    public void reset() {
        // Drops any author info cached in a previous test before this test signs in.
        CacheManager.setAuthorInfo(null);
        base = rule.server.url();
    }

    /** teacher01, paid, with the names of the stub's parent and teacher in the local contacts. */
    private User signIn() {
        // After the paid sign-in, the service address is pointed at the test server so the
        // screens' requests reach it.
        User user = signInPaid(rule.server, "teacher01", "teacher123");
        Init.SERVICEIP = base;
        // These two contacts are what turn sender ids into names: rows later show 王老师 for sender
        // 10001 and 李爸爸 for 10002.
        for (String f : new String[]{"{'userId':'10001','realName':'王老师','type':'2'}",
                "{'userId':'10002','realName':'李爸爸','type':'3'}"}) {
            new FriendDao().saveFriend(app, new Gson().fromJson(f, Friend.class));
        }
        return user;
    }

    // ---- the teacher's homework dashboard

    @Test
    public void dashboardShowsFourSectionsAndOpensShortcuts() throws Exception {
        signIn();
        HWListOfTeacherActivity a = open(HWListOfTeacherActivity.class, new Intent());
        // All four sections are filled asynchronously from the server, so the test waits for every
        // one of them, and for the class-circle tip, before asserting.
        await(() -> text(a, R.id.id_tv_yuxi_first_contant).length() > 0 && text(a, R.id.id_tv_online_first_contant).length() > 0
                && text(a, R.id.id_tv_tuozhan_first_contant).length() > 0 && text(a, R.id.id_tv_lixian_first_contant).length() > 0
                && a.findViewById(R.id.tab_bjq_tip).getVisibility() == View.VISIBLE);
        assertEquals("第三单元《秋天》预习", text(a, R.id.id_tv_yuxi_first_contant));
        assertEquals("已提交:12/40", text(a, R.id.tv_yx_statistics));
        assertEquals("分数的加减法练习", text(a, R.id.id_tv_online_first_contant));
        // The server's 150 seconds is expected as 2分钟, so the average is shown in whole minutes
        // rounded down.
        assertEquals("平均用时:2分钟", text(a, R.id.tv_online_average_time));   // 150 s
        assertEquals("古诗两首朗读", text(a, R.id.id_tv_tuozhan_first_contant)); // the link text only
        assertTrue(text(a, R.id.id_tv_lixian_first_contant).startsWith("离线作业第"));
        assertEquals("已提交:1/2", text(a, R.id.tv_lixian_statistics)); // the newest (first) offline homework
        assertEquals(View.GONE, a.findViewById(R.id.tv_lixian_average_time).getVisibility()); // not all submitted yet
        assertEquals("作业", text(a, R.id.title));

        // Each shortcut is clicked and the started intent is checked for its target screen and
        // extras; next(...) also takes it off the queue, so the following click starts from an
        // empty queue.
        a.findViewById(R.id.header_business_homework_sended).performClick();
        Intent notices = next(a, NoticeHistoryActivity.class);
        assertEquals(10, notices.getIntExtra("message_type", 0));
        a.findViewById(R.id.id_rl_hw_lixian).performClick();          // the section has items: its history
        assertEquals(9, next(a, HWHistoryActivity.class).getIntExtra("message_type", 0));
        a.findViewById(R.id.id_tv_lixian_send).performClick();
        assertEquals("发作业", next(a, HWSendActivity.class).getStringExtra("title"));
        a.findViewById(R.id.header_business_kaoqin).performClick();
        assertEquals(base + "/page/attendance/index.html", next(a, UXinPublicWebActivity.class).getStringExtra("url"));
        a.findViewById(R.id.id_tv_online_send).performClick();       // web module 4123, through the server
        // This URL comes back from the server, so the intent appears only after a round trip.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(base + "/page/app/4123.html", next(a, UXinPublicWebActivity.class).getStringExtra("url"));
        a.findViewById(R.id.header_business_bjq).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent bjq = next(a, BJQActivity.class);
        assertFalse(bjq.getStringExtra("cookie").isEmpty());

        // no network: the tip bar, which leads to the wireless settings
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the connectivity broadcast has to be delivered by idling the
        // main looper before the tip bar changes.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_net_tip).getVisibility());
        a.findViewById(R.id.ll_net_tip).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // the reload broadcast loads the offline list again
        PreferencesUtils.putString(app, "teacher_hw_offline_newdata", "");
        a.sendBroadcast(new Intent("homework.reloadBroadcast"));
        await(() -> PreferencesUtils.getString(app, "teacher_hw_offline_newdata", "").contains("message_id"));

        // back goes home, the tab stays
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back starts the home screen instead of finishing, so the dashboard tab stays alive.
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(a.isFinishing());

        // a new dashboard shows the cached sections before any answer
        ActivityController<HWListOfTeacherActivity> again = Robolectric.buildActivity(HWListOfTeacherActivity.class).create();
        assertEquals("第三单元《秋天》预习", text(again.get(), R.id.id_tv_yuxi_first_contant));
        assertEquals("古诗两首朗读", text(again.get(), R.id.id_tv_tuozhan_first_contant));
        assertEquals(View.VISIBLE, again.get().findViewById(R.id.rl_txts_expand_action).getVisibility());
        again.destroy();
    }

    @Test
    public void emptyDashboardRowsLeadToSending() throws Exception {
        // This teacher is signed in without signIn(), so no contacts are saved and the service
        // address has to be set here.
        rule.server.markPaid("teacher02");
        TestSupport.signIn(rule.server, "teacher02", "123456");
        Init.SERVICEIP = base;
        HWListOfTeacherActivity a = open(HWListOfTeacherActivity.class, new Intent());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_lx_empty).getVisibility());
        assertTrue(text(a, R.id.tv_lx_empty_tip).contains("离线作业"));
        // With an empty offline section, the same row that opened the history in the first test
        // opens the send screen instead.
        a.findViewById(R.id.id_rl_hw_lixian).performClick();          // nothing shown yet: send
        assertEquals(7, next(a, HWSendActivity.class).getIntExtra("message_type", 0));
        a.findViewById(R.id.id_rl_tuozhantisheng).performClick();     // 4122 is in the paid package
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        next(a, UXinPublicWebActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.tab_bjq_tip).getVisibility());
    }

    // ---- homework lists

    static class ListView implements HomeworkView {
        final List<String> calls = new ArrayList<>();

        public void a() { calls.add("start"); }
        public void b() { calls.add("stop"); }
        public void b(boolean noMoreData) { calls.add("page:" + noMoreData); }
        public void a(VolleyError error) { calls.add("error:" + error.getMessage()); }
        public void f_() { calls.add("updated"); }
        public void g_() { calls.add("cleared"); }
    }

    @Test
    public void listsLoadPagesRefreshStatusAndClearPending() throws Exception {
        signIn();
        // A real data source talking to the test server, wired to the recording view through the
        // presenter.
        HomeworkDataSource source = new HomeworkDataSource(app);
        ListView view = new ListView();
        HomeworkContentPresenter presenter = new HomeworkContentPresenter(source, view);
        CircleListWapper<HWContent> offline = new CircleListWapper<>();
        // First page of list 9: the view must see start, stop, page:false and then updated once
        // the submit status arrives.
        presenter.loadContent(true, offline, 9);
        await(() -> view.calls.contains("updated"));                  // page 9 asks for the submit status
        assertEquals(Arrays.asList("start", "stop", "page:false", "updated"), view.calls);
        assertEquals(10, offline.items.size());
        assertEquals("hw9012", offline.items.get(0).message_id);
        // The first older page adds two items, 10 to 12. The next call finds nothing more and
        // reports page:true.
        presenter.loadOldData(false, offline, 9);
        await(() -> offline.items.size() == 12);
        presenter.loadOldData(false, offline, 9);
        await(() -> view.calls.contains("page:true"));

        // the teacher's row: submitted 1 of 2, correcting allowed, the row opens the homework
        List<HWContent> clicked = new ArrayList<>();
        // Only onItemClick records, so the test can see which item a row's button hands to the
        // listener.
        HWHistoryAdapter rows = new HWHistoryAdapter(app, offline.items, new HWItemClickListener() {
            public void onAttachClick(View p, View v, Integer pos, Object item) { }
            public void onAcceptClick(HWContent c) { }
            public void onItemClick(HWContent c) { clicked.add(c); }
        });
        // A null convertView makes the adapter inflate a fresh row for position 0.
        View row = rows.getView(0, null, new FrameLayout(app));
        assertEquals("已提交:1/2", ((TextView) row.findViewById(R.id.tv_teacher_statistics)).getText().toString());
        assertEquals("去批改", ((TextView) row.findViewById(R.id.btn_reply)).getText().toString());
        row.findViewById(R.id.btn_reply).performClick();
        assertEquals("hw9012", clicked.get(0).message_id);

        // online batches: one row per batch; the batch status refresh tells the view
        CircleListWapper<HWContent> online = new CircleListWapper<>();
        presenter.loadContent(false, online, 18);
        await(() -> online.items.size() == 2);
        // The submit count is zeroed by hand, so only the server's batch status can bring it back
        // to 1.
        online.items.get(0).submit_num = 0;
        // The count of updated calls before the refresh; a larger count afterwards shows this
        // refresh reported to the view.
        int updates = Collections.frequency(view.calls, "updated");
        presenter.updateBatchStatus(online, online.items);
        await(() -> Collections.frequency(view.calls, "updated") > updates);
        assertEquals(1, online.items.get(0).submit_num);

        // a new homework kept for page 9 leaves a pending mark, which cancelPending clears once
        HWContent fresh = new Gson().fromJson("{'message_id':'new1','message_type':9}", HWContent.class);
        // Keeping a new homework for list 9 marks it pending. The first cancelPending clears it
        // and the second finds nothing, so cleared is recorded exactly once.
        source.keep(9, Collections.singletonList(fresh));
        presenter.cancelPending(9);
        presenter.cancelPending(9);
        assertEquals(1, Collections.frequency(view.calls, "cleared"));

        // a micro-lesson row without training: the training button is off, the lesson opens
        List<String> actions = new ArrayList<>();
        // A lesson with is_correct 0 has no training, so its training action is disabled. Sender
        // 10001 resolves to 王老师 through the saved contacts.
        HWContent lesson = new Gson().fromJson("{'text':'认识钟表','is_correct':0,'is_submit':1,'sender_id':'10001'}", HWContent.class);
        View weike = new HwWeikeHistoryAdapter(app, Collections.singletonList(lesson), new HwWeikeActionListener() {
            public void onWeikeClick(HWContent c) { actions.add("weike"); }
            public void onXunlianClick(HWContent c) { actions.add("xunlian"); }
        }).getView(0, null, new FrameLayout(app));
        assertEquals("暂无训练", ((TextView) weike.findViewById(R.id.tv_xunlian)).getText().toString());
        assertFalse(weike.findViewById(R.id.ll_action_xunlian).isEnabled());
        assertEquals("发送人：王老师", ((TextView) weike.findViewById(R.id.tv_sender)).getText().toString());
        weike.findViewById(R.id.ll_action_weike).performClick();
        assertEquals(Collections.singletonList("weike"), actions);
    }

    // ---- the offline homework list: correcting a student's homework

    /** As a teacher gets there: the launcher, a typed sign-in (teacher01, paid), the homework tab, 离线作业. */
    private HWHistoryActivity offlineHomework() throws Exception {
        // The sign-in is typed from the launcher. The homework tab's own content intent then opens
        // the dashboard exactly as the tab would.
        MainActivity main = homeFromStart(rule.server, "teacher01", "teacher123");
        main.findViewById(R.id.main_tab_zy).performClick();
        TabHost tabs = main.getTabHost();
        HWListOfTeacherActivity zy = open(HWListOfTeacherActivity.class,
                shadowOf(shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag())).getContentAsIntent());
        // The expand action shows once offline items have loaded; clicking earlier would lead to
        // sending instead of the history.
        await(() -> zy.findViewById(R.id.rl_lx_expand_action).getVisibility() == View.VISIBLE);
        zy.findViewById(R.id.id_rl_hw_lixian).performClick();
        return open(HWHistoryActivity.class, next(zy, HWHistoryActivity.class));
    }

    /**
     * Children exist only after a layout pass, so the view is measured at exactly 1000 wide and at
     * most 4000 high, then laid out. Position is a child index, so it matches an adapter position
     * only while the first item is at the top.
     */
    private static View child(AdapterView<?> grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1000, 4000);
        return grid.getChildAt(position);
    }

    /** The intent as the started screen gets it: the system hands it over through a parcel, extras copied. */
    private static Intent delivered(Intent sent) {
        // The read position is reset to 0 so the intent is read back from the start; the parcel is
        // recycled after the copy is built.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The list's row at the position, shown at the top once the list has laid it out. */
    private static View row(AbsListView rows, int position) {
        // After setSelection, the main looper is idled for 100 ms so the list lays out. The child
        // index is then relative to the first visible row: position 9 with first visible 7 gives
        // child 2.
        rows.setSelection(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    @Test
    public void offlineListCorrectsASubmissionAndShowsTheCorrection() throws Exception {
        // Every MediaPlayer created is collected. The media info gives any source a 3000 ms
        // duration, so players can prepare and start.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        HWHistoryActivity list = offlineHomework();
        assertEquals("离线作业", text(list, R.id.title));
        View pull = list.findViewById(R.id.lv_hw_history);
        AbsListView rows = ((PullToRefreshListView) pull).getRefreshableView();
        await(() -> rows.getCount() == 10);
        View first = row(rows, 0);
        assertEquals("离线作业第12次：背诵课文并朗读录音", text(first, R.id.tv_content));
        assertEquals("已提交:1/2", text(first, R.id.tv_teacher_statistics));
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.gv_catlist).getVisibility());
        // a row's picture shows its thumbnail (from the server's /cache/ path) and opens the viewer on the row's
        // pictures; its voice plays
        first = row(rows, 0);
        ImageView thumb = child(first.findViewById(R.id.gv_catlist), 0).findViewById(R.id.iv_send_notice_img);
        await(() -> thumb.getDrawable() != null);
        thumb.performClick();
        List<?> shown = (List<?>) next(list, ImageViewPagerActivity.class).getSerializableExtra("image_data");
        assertEquals(base + "/files/ad2.png", ((ImageDetailEntity) shown.get(0)).url);
        child(first.findViewById(R.id.gv_catlist_voice), 0).findViewById(R.id.ll_voice_layout).performClick();
        await(() -> !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(base + "/files/lesson1.mp3"), shadowOf(players.get(0)).getDataSource());

        // older ones at the end of the list; a homework with no submission on it opens nothing
        row(rows, 9);
        // An upward swipe from y 300 to y 100 at the end of the list loads the older page, 10 rows
        // to 12.
        swipe(pull, 100, 300, 100, 100);
        await(() -> rows.getCount() == 12);
        row(rows, 1).findViewById(R.id.rl_content).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());

        // 去批改: the submission
        row(rows, 0).findViewById(R.id.btn_reply).performClick();
        Intent correct = next(list, HWCorrectActivity.class);
        // The correction screen is opened with the parcelled copy, so it reads its extras as the
        // system would deliver them.
        HWCorrectActivity a = open(HWCorrectActivity.class, delivered(correct));
        assertEquals("李爸爸的作业", text(a, R.id.tv_hw_for_who));
        assertEquals("李爸爸 提交于12-12 19:20", text(a, R.id.tv_hw_sender));
        assertEquals(1, ((GridView) a.findViewById(R.id.fgv_send_hw_audio)).getAdapter().getCount());
        assertEquals(1, ((GridView) a.findViewById(R.id.fgv_send_hw_other)).getAdapter().getCount());
        // Submitting with nothing corrected first shows a confirm dialog. Its visible texts,
        // excluding buttons, are joined with one space each, hence the trailing space in the
        // expected string.
        a.findViewById(R.id.btn_right).performClick();                // nothing corrected yet; the confirm is titled
        List<View> confirm = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), confirm);
        StringBuilder words = new StringBuilder();
        for (View v : confirm) {
            if (v instanceof TextView && !(v instanceof Button) && v.isShown()) {
                words.append(((TextView) v).getText()).append(' ');
            }
        }
        assertEquals("提示 提交后不能修改，确定提交批改吗？ ", words.toString());
        clickButton(ShadowDialog.getLatestDialog(), "确定");
        assertEquals("请批改后再提交！", ShadowToast.getTextOfLatestToast());

        // annotate the picture: a fresh install asks first (申请 / 取消), then the system; on a grant the picture is
        // downloaded and opened in the doodle editor
        View annotate = child((GridView) a.findViewById(R.id.fgv_send_hw_pics), 0).findViewById(R.id.tv_pic_comment);
        // The first tap is cancelled in the app's own dialog; the second asks again and goes on to
        // the system request.
        annotate.performClick();
        clickButton(ShadowDialog.getLatestDialog(), "取消");
        annotate.performClick();
        clickButton(ShadowDialog.getLatestDialog(), "申请");
        ShadowLooper.idleMainLooper();
        Intent system = shadowOf(a).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", system.getAction());
        assertArrayEquals(PermissionConfig.STORAGE_PERMISSIONS, system.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        shadowOf(app).grantPermissions(PermissionConfig.STORAGE_PERMISSIONS);
        // The permission fragment gets the result directly: grant codes of 0 are
        // PackageManager.PERMISSION_GRANTED, matching the grant made to the shadow just before.
        a.getFragmentManager().findFragmentByTag("XXPermissions").onRequestPermissionsResult(1025,
                PermissionConfig.STORAGE_PERMISSIONS, new int[]{0, 0});
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PictureGraffitiActivity.class.getName(), edit.getComponent().getClassName());
        PictureGraffitiActivity editor = open(PictureGraffitiActivity.class, edit);
        editor.findViewById(R.id.tv_doodle_complete).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Each editor result delivered adds one corrected picture, so two deliveries take the grid
        // from 1 to 2.
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        GridView corrected = a.findViewById(R.id.fgv_correct_pics);
        await(() -> corrected.getAdapter().getCount() == 1);
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        await(() -> corrected.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_show_correct_result).getVisibility());
        assertTrue(((AttachDescription) corrected.getAdapter().getItem(0)).getSourseImgUrl().startsWith(base + "/files/"));

        // review: the viewer hands back which pictures stay selected
        child(corrected, 1).findViewById(R.id.iv_send_notice_img).performClick();
        Intent review = next(a, ImageViewPagerActivity.class);
        // The viewer's own list is edited, and the first picture is unselected. Handing it back
        // leaves one corrected picture.
        ArrayList<ImageDetailEntity> kept = (ArrayList<ImageDetailEntity>) review.getSerializableExtra("image_data");
        kept.get(0).isSeleted = false;
        shadowOf(a).receiveResult(new Intent(a, ImageViewPagerActivity.class), 256, new Intent().putExtra("image_data", kept));
        assertEquals(1, corrected.getAdapter().getCount());

        // Now that a correction exists, confirming submits: the screen finishes with result 257,
        // which is passed back to the list as its result.
        a.findViewById(R.id.btn_right).performClick();
        clickButton(ShadowDialog.getLatestDialog(), "确定");
        await(a::isFinishing);
        assertEquals(257, shadowOf(a).getResultCode());
        shadowOf(list).receiveResult(correct, 257, shadowOf(a).getResultIntent());

        // the row is corrected: 查看 shows the homework, the submission and the correction, with their names
        assertEquals("查看", text(row(rows, 0), R.id.btn_reply));
        row(rows, 0).findViewById(R.id.btn_reply).performClick();
        HWCorrectDetailActivity d = open(HWCorrectDetailActivity.class, next(list, HWCorrectDetailActivity.class));
        assertEquals("12月12日语文", text(d, R.id.tv_date_subject));
        assertEquals("王老师老师 布置于12-12 08:30", text(d, R.id.tv_who_publish));
        assertEquals("李爸爸的作业", text(d, R.id.title));
        assertEquals("王老师老师评定本次作业为优秀作业", text(d, R.id.tv_perfect_hw));
        assertEquals("张三、李四给本次作业点赞", text(d, R.id.tv_like_list));
        AdapterView<?> comments = d.findViewById(R.id.flv_hw_comment);
        assertEquals(1, comments.getAdapter().getCount());
        View comment = child(comments, 0);
        assertTrue(text(comment, R.id.tv_comment).startsWith("王老师：老师于"));
        child((GridView) comment.findViewById(R.id.fgv_comment_pics), 0).findViewById(R.id.iv_send_notice_img).performClick();
        assertEquals(1, ((List<?>) next(d, ImageViewPagerActivity.class).getSerializableExtra("image_data")).size());

        // a pull at the top loads the list again: the server kept the correction
        row(rows, 0);
        swipe(pull, 100, 60, 100, 260);
        await(() -> rows.getCount() == 10);
        row(rows, 0).findViewById(R.id.btn_reply).performClick();
        HWCorrectDetailActivity again = open(HWCorrectDetailActivity.class, next(list, HWCorrectDetailActivity.class));
        comments = again.findViewById(R.id.flv_hw_comment);
        assertEquals(1, comments.getAdapter().getCount());
        assertTrue(text(child(comments, 0), R.id.tv_comment).startsWith("王老师：老师于"));
    }

    /**
     * Walks the dialog's whole view tree and clicks the first Button whose text equals the label;
     * the test fails if there is none.
     */
    private static void clickButton(Dialog dialog, String label) {
        List<View> all = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), all);
        for (View v : all) {
            if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
                v.performClick();
                return;
            }
        }
        fail("no button " + label);
    }

    /**
     * Pre-order walk: a view is added before its children, so lists follow on-screen nesting
     * order.
     */
    private static void collect(View v, List<View> all) {
        all.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), all);
            }
        }
    }

    // ---- the doodle editor

    private File picture(String name) throws IOException {
        // A plain white 200 x 100 JPEG at quality 100. Its pixel grid is the coordinate system the
        // doodle test draws in and reads back.
        Bitmap white = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            white.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private Intent editorIntent(String image, String save) {
        DoodleParams params = new DoodleParams();
        params.mImagePath = image;
        params.mSavePath = save;
        // A null save path is passed as is, as the crop test does.
        return new Intent(app, PictureGraffitiActivity.class).putExtra(PictureGraffitiActivity.KEY_DOODLE_PARAMS, params);
    }

    /**
     * Replays a drag as DOWN at the start point, ten MOVEs at evenly spaced points one millisecond
     * apart, and UP at the end. Example: from y 300 to y 100, the fifth move is at y 200.
     */
    private static void swipe(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void doodleDrawsUndoesSavesAndCrops() throws Exception {
        File out = new File(app.getCacheDir(), "out/annotated.jpg");
        PictureGraffitiActivity a = open(PictureGraffitiActivity.class, editorIntent(picture("in.jpg").getPath(), out.getPath()));
        ViewGroup container = a.findViewById(R.id.doodle_container);
        View doodle = container.getChildAt(0);
        int w = doodle.getWidth(), h = doodle.getHeight();
        assertTrue(w > 0 && h > 0);
        // The picture is fitted into the view keeping its aspect ratio and centred. Example: a
        // 1000 x 400 view gives scale min(5, 4) = 4, dx = (1000 - 800) / 2 = 100 and dy = 0.
        // Picture points are mapped as dx + x * scale and dy + y * scale.
        float scale = Math.min(w / 200f, h / 100f), dx = (w - 200 * scale) / 2, dy = (h - 100 * scale) / 2;
        a.findViewById(R.id.picture_ib_pen).performClick();           // colour row open, drawing mode
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_color_container).getVisibility());
        ((ViewGroup) a.findViewById(R.id.ll_color_container)).getChildAt(5).performClick();   // #2196F3
        // A vertical stroke at picture x 100, removed by the following undo.
        swipe(doodle, dx + 100 * scale, dy + 2 * scale, dx + 100 * scale, dy + 98 * scale);   // vertical, taken back
        a.findViewById(R.id.picture_ib_undo).performClick();
        swipe(doodle, dx + 2 * scale, dy + 50 * scale, dx + 198 * scale, dy + 50 * scale);   // through the middle
        a.findViewById(R.id.tv_doodle_complete).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(out.getPath(), shadowOf(a).getResultIntent().getStringExtra(PictureGraffitiActivity.KEY_IMAGE_PATH));
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(out));
        // (100, 50) lies on the kept horizontal stroke and (100, 10) only on the undone vertical
        // one. The thresholds allow for JPEG's lossy colours.
        int middle = saved.getPixel(100, 50), top = saved.getPixel(100, 10);
        assertTrue("stroke not blue: " + Integer.toHexString(middle), Color.blue(middle) > 200 && Color.red(middle) < 100);
        assertTrue("undone stroke still there", Color.red(top) > 230 && Color.green(top) > 230);

        // saving where no file can be written
        File blocker = picture("blocker.jpg");
        PictureGraffitiActivity failing = open(PictureGraffitiActivity.class,
                editorIntent(picture("in2.jpg").getPath(), new File(blocker, "x.jpg").getPath()));
        failing.findViewById(R.id.tv_doodle_complete).performClick();
        assertEquals(PictureGraffitiActivity.RESULT_SAVE_FAILED, shadowOf(failing).getResultCode());

        // crop: the drawing so far goes to the crop screen; its result is drawn on again
        PictureGraffitiActivity cropping = open(PictureGraffitiActivity.class, editorIntent(picture("in3.jpg").getPath(), null));
        cropping.findViewById(R.id.picture_ib_crop).performClick();
        // The crop is started for result with request code 69. Its input file must be non-empty,
        // which shows the drawing was written out before cropping.
        ShadowActivity.IntentForResult crop = shadowOf(cropping).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(69, crop.requestCode);
        Uri input = crop.intent.getParcelableExtra("com.yalantis.ucrop.InputUri");
        assertTrue(new File(input.getPath()).length() > 0);
        ViewGroup cropContainer = cropping.findViewById(R.id.doodle_container);
        View beforeCrop = cropContainer.getChildAt(0);
        // The input URI is handed back as the crop output, so the editor reloads a file known to
        // exist.
        shadowOf(cropping).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.yalantis.ucrop.OutputUri", input));
        assertEquals(1, cropContainer.getChildCount());   // the cropped picture replaces the old view
        assertNotSame(beforeCrop, cropContainer.getChildAt(0));
    }

    // ---- notices (通知), from the dashboard's shortcut

    private NoticeHistoryActivity notices(Intent shortcut) throws Exception {
        NoticeHistoryActivity a = open(NoticeHistoryActivity.class, shortcut);
        ExpandableListView list = a.findViewById(R.id.lv_notice_history);
        // The screen is ready once both notices are in the list as groups.
        await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        return a;
    }

    /** The laid-out row at the flat position (a notice, then its replies). */
    private static View row(Activity notices, int flat) {
        // Flat positions count group rows and their reply rows together: row 2 here is a reply
        // under the second notice.
        return child((AdapterView<?>) notices.findViewById(R.id.lv_notice_history), flat);
    }

    @Test
    public void noticesCountReadsRemindAndTakeReplies() throws Exception {
        signIn();
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message of type 10 posts a notification under id 10. Opening the notice list removes
        // it and records session id "10".
        new NotifiyHelper().showNotification(app, new Gson().fromJson("{'message_id':'n1','message_type':10}", Message.class));
        assertNotNull(shadowOf(notes).getNotification(10));
        HWListOfTeacherActivity home = open(HWListOfTeacherActivity.class, new Intent());
        home.findViewById(R.id.header_business_homework_sended).performClick();
        Intent shortcut = next(home, NoticeHistoryActivity.class);
        NoticeHistoryActivity a = notices(shortcut);
        assertNull(shadowOf(notes).getNotification(10));
        assertEquals("10", ProcessUtil.getUser(app).getSessionId());
        assertEquals("通知", text(a, R.id.title));
        assertEquals("王老师", text(row(a, 0), R.id.tv_name));
        assertEquals("已阅:0/3", text(row(a, 0), R.id.tv_statu));
        assertEquals("已阅:3/3", text(row(a, 1), R.id.tv_statu));
        assertEquals("全部已阅", text(row(a, 1), R.id.btn_accept));
        assertEquals("张妈妈：收到，谢谢老师", text(row(a, 2), R.id.tv_comment));
        ((ViewGroup) row(a, 0).findViewById(R.id.gv_catlist)).getChildAt(0).performClick();
        Intent viewer = next(a, ImageViewPagerActivity.class);
        assertEquals(base + "/files/ad1.png", ((List<ImageDetailEntity>) viewer.getSerializableExtra("image_data")).get(0).url);
        assertEquals("提醒", text(row(a, 0), R.id.btn_accept));
        // Reminding goes through the server, and the toast reports the 3 people who have not read
        // the notice.
        row(a, 0).findViewById(R.id.btn_accept).performClick();
        await(() -> "已提醒3人".equals(ShadowToast.getTextOfLatestToast()));

        // a parent marks the notice read and replies; an empty reply is refused
        TestSupport.signIn(rule.server, "parent01", "parent123");
        NoticeHistoryActivity p = notices(shortcut);
        assertEquals("已阅", text(row(p, 0), R.id.btn_accept));
        row(p, 0).findViewById(R.id.btn_accept).performClick();
        await(() -> !row(p, 0).findViewById(R.id.btn_accept).isEnabled());
        // Tapping a reply opens the input, addressed to that reply's author.
        row(p, 2).findViewById(R.id.tv_comment).performClick();
        EditText input = p.findViewById(R.id.et_reply);
        assertEquals(View.VISIBLE, p.findViewById(R.id.ll_reply).getVisibility());
        assertEquals("回复张妈妈", input.getHint().toString());
        row(p, 0).findViewById(R.id.btn_reply).performClick();
        // Sending with empty input is refused with a toast and keeps the input open.
        p.findViewById(R.id.btn_reply_send).performClick();
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("收到，准时参加");
        p.findViewById(R.id.btn_reply_send).performClick();
        // A successful send hides the input, and the new reply appears as row 1 under the first
        // notice.
        await(() -> p.findViewById(R.id.ll_reply).getVisibility() == View.GONE);
        assertEquals("李爸爸：收到，准时参加", text(row(p, 1), R.id.tv_comment));

        // the teacher sees the read and the reply
        signIn();
        NoticeHistoryActivity again = notices(shortcut);
        assertEquals("已阅:1/3", text(row(again, 0), R.id.tv_statu));
        assertEquals("李爸爸：收到，准时参加", text(row(again, 1), R.id.tv_comment));
    }
}
