/*
 * Walks the class circle from a fresh launch: sign-in with the area picked, the guide, a home tab,
 * then the circle. There, topics are listed, composed with pictures or a video, liked, commented
 * on, filtered by class and deleted, with each change checked against the topics the stub server
 * keeps. circle() is the shared path into the screen. For a post, compose(), shoot() and sent()
 * run in that order, since the composer's answer reaches the circle only when sent() hands it
 * back. The last test builds the notice theme and history adapters on a bare activity and checks
 * their rows for each role.
 */
package com.obteria.macyandlarry;

import static com.obteria.macyandlarry.TestSupport.await;
import static com.obteria.macyandlarry.TestSupport.next;
import static com.obteria.macyandlarry.TestSupport.open;
import static com.obteria.macyandlarry.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obteria.macyandlarry.activity.ChatListActivity;
import com.obteria.macyandlarry.activity.ImageViewPagerActivity;
import com.obteria.macyandlarry.activity.LauncherActivity;
import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.activity.NavigateActivity;
import com.obteria.macyandlarry.activity.SignInActivity;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.messages.BJQActivity;
import com.obteria.macyandlarry.activity.messages.SendTopicActivity;
import com.obteria.macyandlarry.activity.messages.SmallVideoActivity;
import com.obteria.macyandlarry.activity.messages.VideoPreviewActivity;
import com.obteria.macyandlarry.adapter.NoticeHistoryAdapter;
import com.obteria.macyandlarry.adapter.ThemeExpandableAdapter;
import com.obteria.macyandlarry.adapter.callback.OnNoticeActionListener;
import com.obteria.macyandlarry.adapter.callback.OnThemeActionListener;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.widget.comment.CommentExpandableListView;
import com.valrivel.register.activity.SelectAreaActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kankan.wheel.widget.WheelView;
import stubserver.Account;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    /**
     * A fresh stub server for each test, seeded with the accounts and the three class topics the
     * tests expect.
     */
    @Rule
    public TestSupport.Server rule = new TestSupport.Server();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Clears the stored user and cached author, so nothing signed in by an earlier test in the
        // process carries over.
        ProcessUtil.updateUser(app, null);
        CacheManager.setAuthorInfo(null);
    }

    /**
     * From the start, as a new user (paid): the launcher, the area picked and the account typed on the sign-in screen,
     * the guide, home's tab (inbox or homework) and its 班级圈 entry: the class circle, once it shows topics.
     */
    private BJQActivity circle(String user, String password, int tab) throws Exception {
        rule.server.markPaid(user);
        // Built directly rather than through open(), so it is not in the list closeScreens
        // destroys.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get(); // never destroyed (StartTest)
        // One second of looper time lets the launcher's delayed start of the sign-in screen fire.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SignInActivity signIn = open(SignInActivity.class, next(launcher, SignInActivity.class));
        signIn.findViewById(R.id.ll_select_area).performClick();
        Intent pick = next(signIn, SelectAreaActivity.class);
        SelectAreaActivity areas = open(SelectAreaActivity.class, pick);
        ListView areaList = areas.findViewById(R.id.lv_area);
        // The stub's three areas load over the network, so the list is awaited before the first
        // one is tapped.
        await(() -> areaList.getAdapter().getCount() == 3);
        shadowOf(areaList).performItemClick(0); // 北城区
        // The picker's result intent is handed to the sign-in screen by hand, keyed by the same
        // request intent.
        shadowOf(signIn).receiveResult(pick, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
        ((EditText) signIn.findViewById(R.id.uname)).setText(user);
        ((EditText) signIn.findViewById(R.id.pword)).setText(password);
        signIn.findViewById(R.id.submit).performClick();
        // peek rather than take, so next() can still take the intent and check its class.
        await(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        NavigateActivity guide = open(NavigateActivity.class, next(signIn, NavigateActivity.class));
        ViewPager pager = guide.findViewById(R.id.view_pager);
        // Moves to the third guide page and idles so its view is attached; the pager's last child
        // is then taken as that page.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.btn_guide_start).performClick();
        MainActivity home = open(MainActivity.class, next(guide, MainActivity.class));
        home.findViewById(tab).performClick();
        // The tab's spec is looked up by its view id as a string; its content intent names the
        // screen, which open() builds so it is closed after the test.
        Intent content = shadowOf(shadowOf(home.getTabHost()).getSpecByTag(String.valueOf(tab))).getContentAsIntent();
        Activity screen = open(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content);
        // On the chat tab the circle is row 1 of the inbox, so the list is awaited until it has
        // more than one row; other tabs use the header entry.
        if (screen instanceof ChatListActivity) {
            ListView inbox = ((ChatListActivity) screen).getListView();
            await(() -> inbox.getAdapter().getCount() > 1);
            inbox.performItemClick(null, 1, 1); // 班级圈
        } else {
            screen.findViewById(R.id.header_business_bjq).performClick();
        }
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        BJQActivity circle = open(BJQActivity.class, next(screen, BJQActivity.class));
        // Waits until the circle has loaded at least one topic group.
        await(() -> groups(circle) > 0);
        return circle;
    }

    /** teacher01, given a second class (the composer then offers both), in the class circle from the homework tab. */
    private BJQActivity teacherOfTwoClasses() throws Exception {
        // A second class added to teacher01 on the stub, so the composer's range and the title's
        // picker each offer two.
        Account.SchoolClass second = new Account.SchoolClass();
        second.classId = "C1101002";
        second.className = "一年级(2)班";
        rule.server.account("teacher01").classes.add(second);
        return circle("teacher01", "teacher123", R.id.main_tab_zy);
    }

    private static ExpandableListView topics(BJQActivity a) { return a.findViewById(R.id.lv_topics); }

    private static int groups(BJQActivity a) { return topics(a).getExpandableListAdapter().getGroupCount(); }

    /** The circle's row of its i-th topic (newest first). */
    private static View row(BJQActivity a, int i) {
        // With a null convertView each call builds a fresh row, so a row reflects the state at
        // that moment and must be fetched again after a change.
        return topics(a).getExpandableListAdapter().getGroupView(i, true, null, topics(a));
    }

    /** The circle's 发表: the composer it opens for its answer. */
    private static SendTopicActivity compose(BJQActivity circle) {
        circle.findViewById(R.id.btn_right).performClick();
        // The composer is started for a result; its intent is reused as the request key when
        // sent() answers.
        ShadowActivity.IntentForResult request = shadowOf(circle).getNextStartedActivityForResult();
        assertEquals(SendTopicActivity.class.getName(), request.intent.getComponent().getClassName());
        return open(SendTopicActivity.class, request.intent);
    }

    /** The composer closes on sending; its answer goes back to the circle. */
    private static void sent(BJQActivity circle, SendTopicActivity composer) throws Exception {
        // Waits until the composer finishes after sending, then passes its result code and intent
        // to the circle.
        await(composer::isFinishing);
        shadowOf(circle).receiveResult(composer.getIntent(), shadowOf(composer).getResultCode(),
                shadowOf(composer).getResultIntent());
    }

    /**
     * The stub appends topics, so the last kept one is the newest post.
     */
    private static JsonObject lastKept(List<JsonObject> topics) { return topics.get(topics.size() - 1); }

    private static GridView pictures(Activity a) { return a.findViewById(R.id.fgv_pic_list); }

    private static View cell(GridView grid, int position, int id) {
        // Builds a new cell view from the adapter rather than reading an attached child, so it
        // works before layout.
        return grid.getAdapter().getView(position, null, grid).findViewById(id);
    }

    /** Add cell → attachment menu → "拍摄" → the camera screen: a tap takes a photo, a long press records a video. */
    private void shoot(Activity a, boolean video) {
        GridView grid = pictures(a);
        // The last cell is the add cell, so position count - 1 is always it: with two pictures the
        // count is 3.
        cell(grid, grid.getAdapter().getCount() - 1, R.id.iv_send_notice_img).performClick();
        // The attachment menu is a popup window; its small-video button opens the camera screen.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pop_small_video).performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SmallVideoActivity.class.getName(), request.intent.getComponent().getClassName());
        // Built directly from the request, not through open(), so it stays out of the
        // closed-screens list.
        SmallVideoActivity camera = Robolectric.buildActivity(SmallVideoActivity.class, request.intent).setup().get();
        // The shutter is found by its tag inside the camera view.
        View shutter = camera.findViewById(R.id.j_camera_view).findViewWithTag("capture");
        if (video) {
            shutter.performLongClick();
        } else {
            shutter.performClick();
        }
        assertTrue(camera.isFinishing());
        // The camera has finished; its result is handed back to the screen that asked.
        shadowOf(a).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    @Test
    public void theCircleShowsItsTopicsTakesOneWithPicturesLikesCommentsSwitchesClassAndDeletesOwnTopic() throws Exception {
        BJQActivity a = teacherOfTwoClasses();
        assertEquals("一年级(1)班", text(a, R.id.title));
        // Three seeded topics, newest first, so the oldest, with photos, is row 2.
        assertEquals(3, groups(a)); // the seed, newest first
        View photos = row(a, 2);
        assertEquals("王老师", text(photos, R.id.tv_sender));
        assertEquals("春游的照片", text(photos, R.id.tv_content));
        assertEquals(2, ((GridView) photos.findViewById(R.id.gv_catlist)).getAdapter().getCount());
        assertEquals("1", text(photos, R.id.dianzantip));
        assertEquals("\u2665 李爸爸", text(photos, R.id.tv_like));
        assertEquals("1", text(photos, R.id.pingluntip));
        // Child (2, 0) is the first comment under row 2, shown as sender and text.
        assertEquals("李爸爸：拍得真好", text(topics(a).getExpandableListAdapter().getChildView(2, 0, true, null, topics(a)),
                R.id.tv_comment));
        assertEquals("李爸爸", text(row(a, 1), R.id.tv_sender));

        // 发表: the circle's class is checked, the second one tapped; text (at most 500) and two pictures
        SendTopicActivity composer = compose(a);
        GridView range = composer.findViewById(R.id.lv_range);
        assertEquals(2, range.getAdapter().getCount());
        assertTrue(((SSOClassInfo) range.getAdapter().getItem(0)).isChecked);
        // The first class comes checked; tapping the second checks it too, so the post goes to
        // both, as classIds shows below.
        cell(range, 1, R.id.tv_class).performClick();
        EditText text = composer.findViewById(R.id.et_edit_message);
        // 510 characters are appended, but the box keeps 500, so the limit cuts the paste.
        text.getText().append(new String(new char[510]).replace('\0', '字')); // typed (pasted) into the box
        assertEquals(500, text.length());
        shoot(composer, false);
        // Each photo is added asynchronously; the grid counts pictures plus the add cell, 1 photo
        // making 2 and 2 photos making 3.
        await(() -> pictures(composer).getAdapter().getCount() == 2);
        shoot(composer, false);
        await(() -> pictures(composer).getAdapter().getCount() == 3);
        composer.findViewById(R.id.btn_right).performClick();
        sent(a, composer);
        // Sending adds a fourth topic at the top.
        await(() -> groups(a) == 4);
        View mine = row(a, 0);
        assertEquals(500, text(mine, R.id.tv_content).length());
        GridView pictures = mine.findViewById(R.id.gv_catlist);
        assertEquals(2, pictures.getAdapter().getCount()); // uploaded; the add cell is no attachment
        JsonObject kept = lastKept(rule.server.topics());
        assertEquals("[\"C1101001\",\"C1101002\"]", kept.get("classIds").toString());
        // Everything after "/files/" (7 characters) is the stored file name, which the stub must
        // hold.
        String stored = kept.getAsJsonArray("cattList").get(0).getAsJsonObject().get("fileurl").getAsString();
        assertNotNull(rule.server.file(stored.substring(stored.indexOf("/files/") + 7)));
        // Tapping the first picture opens the image viewer on it.
        pictures.performItemClick(null, 0, 0);
        open(ImageViewPagerActivity.class, next(a, ImageViewPagerActivity.class)); // the stored picture

        mine.findViewById(R.id.dianzanpic).performClick();
        // Liking the own topic is awaited through a freshly built row; the server lists teacher01
        // as its one liker.
        await(() -> "1".equals(text(row(a, 0), R.id.dianzantip)));
        assertEquals("\u2665 王老师", text(row(a, 0), R.id.tv_like));
        assertEquals("[\"teacher01\"]", lastKept(rule.server.topics()).get("likers").toString());

        mine.findViewById(R.id.pinglunpic).performClick();
        // The comment bar appears; an empty send is refused, a typed one becomes the topic's first
        // child and hides the bar.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_comment).getVisibility());
        a.findViewById(R.id.btn_comment_send).performClick();
        assertEquals("请勿发送空白文本", ShadowToast.getTextOfLatestToast()); // an empty comment is refused
        ((EditText) a.findViewById(R.id.et_comment)).setText("欢迎大家");
        a.findViewById(R.id.btn_comment_send).performClick();
        await(() -> topics(a).getExpandableListAdapter().getChildrenCount(0) == 1);
        assertEquals("王老师：欢迎大家", text(topics(a).getExpandableListAdapter().getChildView(0, 0, true, null, topics(a)),
                R.id.tv_comment));
        assertEquals("1", text(row(a, 0), R.id.pingluntip));
        assertEquals(View.GONE, a.findViewById(R.id.ll_comment).getVisibility());

        // the title's class name: the class picker; a turn then 取消, and 确定 at once on the reopened picker keeps the class
        a.findViewById(R.id.title).performClick();
        // Turning the wheel and cancelling changes nothing, so the reopened picker confirms the
        // first class and the four topics stay.
        View cancelled = shadowOf(app).getLatestPopupWindow().getContentView();
        ((WheelView) cancelled.findViewById(R.id.wheel)).setCurrentItem(1);
        cancelled.findViewById(R.id.btn_cancle).performClick();
        a.findViewById(R.id.title).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
        assertEquals("一年级(1)班", text(a, R.id.title));
        await(() -> groups(a) == 4);
        // the second class shows only the topic posted to it
        a.findViewById(R.id.title).performClick();
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.wheel)).setCurrentItem(1);
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("一年级(2)班", text(a, R.id.title));
        await(() -> groups(a) == 1);
        assertEquals(500, text(row(a, 0), R.id.tv_content).length());

        // delete, once confirmed: gone from the circle and from the server
        row(a, 0).findViewById(R.id.tv_del).performClick();
        // Deleting waits for a confirm dialog; once accepted, the topic leaves the list and the
        // server is back to its three.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.bjq_delete_confirm), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> groups(a) == 0);
        assertEquals(3, rule.server.topics().size());
        assertTrue(rule.server.topics().stream().noneMatch(t -> t.get("content").getAsString().startsWith("字")));
    }

    @Test
    public void aVideoTopicUploadsTheVideoFirstAndPlaysFromTheCircle() throws Exception {
        BJQActivity a = circle("teacher01", "teacher123", R.id.main_tab_zy);
        SendTopicActivity b = compose(a);
        ((EditText) b.findViewById(R.id.et_edit_message)).setText("运动会");
        // A long press records a video, which shows the small-video block instead of pictures.
        shoot(b, true);
        assertEquals(View.VISIBLE, b.findViewById(R.id.rl_small_video).getVisibility());
        b.findViewById(R.id.btn_right).performClick();
        sent(a, b);
        await(() -> groups(a) == 4);
        JsonObject video = lastKept(rule.server.topics());
        // The post is flagged as a video; its one attachment is a path under /files/, and
        // substring(7) strips that prefix to find the stored file.
        assertTrue(video.get("video").getAsBoolean());
        String url = video.getAsJsonArray("cattList").get(0).getAsJsonObject().get("fileurl").getAsString();
        assertTrue(url, url.startsWith("/files/") && url.endsWith("10001.mp4")); // a path on the download server
        assertNotNull(rule.server.file(url.substring(7)));
        row(a, 0).findViewById(R.id.rl_small_video).performClick();
        // The preview gets the server URL joined with the stored path.
        assertEquals(rule.server.url() + url, next(a, VideoPreviewActivity.class).getStringExtra("video"));
    }

    @Test
    public void aClassIsStillPickedAfterTheRangeIsClosedAndOpenedAgain() throws Exception {
        SendTopicActivity composer = compose(teacherOfTwoClasses());
        // The range panel is closed and opened again before tapping, and the tapped class must
        // still end up checked.
        composer.findViewById(R.id.tv_send_range).performClick(); // closed
        composer.findViewById(R.id.tv_send_range).performClick(); // open again
        GridView range = composer.findViewById(R.id.lv_range);
        cell(range, 1, R.id.tv_class).performClick();
        assertTrue(((SSOClassInfo) range.getAdapter().getItem(1)).isChecked);
    }

    @Test
    public void composedPicturesArePreviewedKeptOrDeletedAndTheVideoPreviewedAndDropped() throws Exception {
        SendTopicActivity a = compose(circle("teacher01", "teacher123", R.id.main_tab_zy));
        shoot(a, false);
        await(() -> pictures(a).getAdapter().getCount() == 2);
        shoot(a, false);
        await(() -> pictures(a).getAdapter().getCount() == 3);

        // Tapping a picture opens the viewer for a result with request code 256, showing it as 1
        // of 2.
        cell(pictures(a), 0, R.id.iv_send_notice_img).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(256, preview.requestCode);
        ImageViewPagerActivity pager = Robolectric.buildActivity(ImageViewPagerActivity.class, preview.intent).setup().get();
        assertEquals("1/2", ((TextView) pager.findViewById(R.id.tv_title)).getText().toString());
        // Unselecting drops the first picture; back returns the result, leaving one picture plus
        // the add cell.
        pager.findViewById(R.id.iv_selected).performClick(); // the first one is dropped
        pager.findViewById(R.id.iv_back).performClick();
        shadowOf(a).receiveResult(preview.intent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        assertEquals(2, pictures(a).getAdapter().getCount());

        // A long press offers delete; afterwards only the add cell is left and the input hint
        // shows again.
        cell(pictures(a), 0, R.id.iv_send_notice_img).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_delete).performClick();
        assertEquals(1, pictures(a).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_input_hint).getVisibility());

        // A video hides the picture grid; deleting it in the preview brings the grid back and
        // hides the video block.
        shoot(a, true);
        assertEquals(View.GONE, pictures(a).getVisibility());
        a.findViewById(R.id.rl_small_video).performClick();
        ShadowActivity.IntentForResult play = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(VideoPreviewActivity.class.getName(), play.intent.getComponent().getClassName());
        VideoPreviewActivity player = Robolectric.buildActivity(VideoPreviewActivity.class, play.intent).setup().get();
        player.findViewById(R.id.btn_video_delete).performClick();
        shadowOf(a).receiveResult(play.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals(View.GONE, a.findViewById(R.id.rl_small_video).getVisibility());
        assertEquals(View.VISIBLE, pictures(a).getVisibility());
    }

    @Test
    public void aStudentSeesTheClassTopicsOpensTheirPartsAndLikesATopicOnce() throws Exception {
        // The student reaches the circle through the chat tab's inbox row.
        BJQActivity a = circle("student01", "student123", R.id.main_tab_chat);
        assertEquals("一年级(1)班", text(a, R.id.title));
        assertEquals(3, groups(a));
        // Rows newest first: the notice, the video, then the photos.
        View notice = row(a, 0), video = row(a, 1), photos = row(a, 2);
        assertEquals("王老师", text(notice, R.id.tv_sender));
        assertEquals("2024-03-05 17:00", text(notice, R.id.tv_createtime));
        // The notice's voice-and-document grid holds two items, the picture grid is hidden and a
        // web page block shows.
        GridView voiceAndDocs = notice.findViewById(R.id.gv_catlist_voice);
        assertEquals(2, voiceAndDocs.getAdapter().getCount());
        assertEquals(View.GONE, notice.findViewById(R.id.gv_catlist).getVisibility());
        assertEquals("班级网页", text(notice, R.id.tv_webPage_title));
        for (View row : new View[]{notice, video, photos}) {
            // Delete is hidden on every row, since the student wrote none of them.
            assertEquals(View.GONE, row.findViewById(R.id.tv_del).getVisibility()); // none is the student's
        }

        // The second attachment opens its document address as a view intent's data.
        voiceAndDocs.performItemClick(null, 1, 1);
        assertEquals("http://example.org/hw.doc", shadowOf(a).getNextStartedActivity().getData().toString());
        notice.findViewById(R.id.rl_webPage_container).performClick();
        assertEquals("http://example.org/class", next(a, UXinPublicWebActivity.class).getStringExtra("url"));
        TextView content = notice.findViewById(R.id.tv_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        assertEquals("http://example.org/page?username=student01&usertype=4&localAreaCode=110100",
                next(a, UXinPublicWebActivity.class).getStringExtra("url"));
        video.findViewById(R.id.rl_small_video).performClick();
        // The video is played from the server URL joined with its stored path.
        assertEquals(rule.server.url() + "/files/v.mp4", next(a, VideoPreviewActivity.class).getStringExtra("video"));
        ((GridView) photos.findViewById(R.id.gv_catlist)).performItemClick(null, 0, 0);
        next(a, ImageViewPagerActivity.class);

        // a like counts once: a second one is refused with the server's reason
        photos.findViewById(R.id.dianzanpic).performClick();
        // The student's like raises the count from 1 to 2 and joins the likers with a comma; a
        // second like gets the server's refusal toast and the count stays 2.
        await(() -> "2".equals(text(row(a, 2), R.id.dianzantip)));
        assertEquals("\u2665 李爸爸，李小明", text(row(a, 2), R.id.tv_like));
        photos.findViewById(R.id.dianzanpic).performClick();
        await(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", text(row(a, 2), R.id.dianzantip));
    }

    @Test
    public void noticeThemesAndHistoryShowSenderTextReadStateAndTheActionsOfTheRole() throws Exception {
        // Signs in as the teacher only by storing the user, with no screens.
        TestSupport.signIn(rule.server, "teacher01", "teacher123");
        // A bare activity hosts the adapters; no app screen is opened.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A saved friend 10002 lets the second theme show that friend's name.
        new FriendDao().saveFriend(app, new Gson().fromJson("{'userId':'10002','realName':'李爸爸'}", Friend.class));
        // Type 1001 goes to the picture grid and 1002 to the voice list, as the checks on mine
        // below show.
        String attach = "'attach_list':[{'type':'1001','source_url':'/cache/p.jpg'},{'type':'1002','source_url':'/cache/v.amr'}]";
        List<MessageTheme> themes = Arrays.asList(
                new Gson().fromJson("{'sender_id':'10001','text':'明天春游','no_read_num':3,'total_num':40," + attach + "}",
                        MessageTheme.class),
                new Gson().fromJson("{'sender_id':'10002','text':'收到','commentList':[{'sender_name':'王老师','content':'好'}]}",
                        MessageTheme.class));
        List<Object> actions = new ArrayList<>();
        ThemeExpandableAdapter adapter = new ThemeExpandableAdapter(host, new CommentExpandableListView(host), themes);
        adapter.setOnThemeActionListener(new OnThemeActionListener() {
            public void onReplyClick(View itemView, int index, MessageTheme theme) { actions.add("reply"); }
            public void onRemindClick(MessageTheme theme) { actions.add("remind"); }
            public void onMarkReadClick(MessageTheme theme) { actions.add("read"); }
            public void onAttachClick(View parentV, View v, Integer position, Object values) { actions.add(values); }
            public void onCommentClick(View childView, int groupPosition, int childPosition) { actions.add("comment"); }
        });
        View mine = adapter.getGroupView(0, true, null, null);
        // Read count is total minus unread: 40 - 3 = 37.
        assertEquals("已阅:37/40", ((TextView) mine.findViewById(R.id.tv_statu)).getText().toString()); // 3 not read
        TextView action = mine.findViewById(R.id.btn_accept);
        // On the user's own theme the action is remind; on another's it is mark read, so the
        // listener sees remind, the first attachment, read, reply in that order.
        assertEquals("提醒", action.getText().toString());
        action.performClick();
        ((android.view.ViewGroup) mine.findViewById(R.id.gv_catlist)).getChildAt(0).performClick();
        assertEquals(1, ((ListView) mine.findViewById(R.id.lv_voice_list)).getAdapter().getCount());
        View other = adapter.getGroupView(1, true, null, null);
        assertEquals("李爸爸", ((TextView) other.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("已阅", ((TextView) other.findViewById(R.id.btn_accept)).getText().toString());
        other.findViewById(R.id.btn_accept).performClick();
        other.findViewById(R.id.btn_reply).performClick();
        assertEquals(Arrays.asList("remind", themes.get(0).attach_list.get(0), "read", "reply"), actions);
        TestSupport.signIn(rule.server, "student01", "student123");
        // Signed in as the student, another's theme hides the action button.
        assertEquals(View.GONE, new ThemeExpandableAdapter(host, new CommentExpandableListView(host), themes)
                .getGroupView(1, true, null, null).findViewById(R.id.btn_accept).getVisibility());

        TestSupport.signIn(rule.server, "teacher01", "teacher123");
        // Type 10 carries JSON inside the content string: its content becomes the text and its url
        // list the media.
        Message notice = new Gson().fromJson("{'message_type':10,'sender_id':'10004','created_at':'2024-03-01 08:30',"
                + "'content':'{\"content\":\"家长会\",\"url\":[{\"type\":\"1001\",\"source_url\":\"/cache/n.jpg\"}]}'}",
                Message.class);
        Message safety = new Gson().fromJson("{'message_type':12,'sender_id':'10004','content':'已到校'}", Message.class);
        View[] clicked = new View[1];
        NoticeHistoryAdapter history = new NoticeHistoryAdapter(host, Arrays.asList(notice, safety), new OnNoticeActionListener() {
            public void onContentClick(View v) { }
            public void onDetailClick(View v) { clicked[0] = v; }
            public void onContentLongClick(View v) { }
        });
        View row = history.getView(0, null, null);
        TextView sender = row.findViewById(R.id.tv_sender_name);
        assertEquals("家长会", ((TextView) row.findViewById(R.id.tv_text)).getText().toString());
        // created_at is shown in year, month and day form.
        assertEquals("2024年03月01日 08:30", ((TextView) row.findViewById(R.id.tv_sendtime)).getText().toString());
        // Sender 10004 is not a saved friend; the row fills in the name once it is fetched, and
        // the friend is then stored.
        await(() -> "发送人：张妈妈".equals(sender.getText().toString()));
        assertNotNull(new FriendDao().getFriend(app, "10004"));
        GridView media = row.findViewById(R.id.gv_media);
        cell(media, 0, R.id.iv_send_notice_img).performClick();
        // A media cell tap reaches onDetailClick with a view tagged with its message under
        // gv_media.
        assertSame(notice, clicked[0].getTag(R.id.gv_media));
        View pinganTong = history.getView(1, null, null);
        // Type 12 shows a fixed sender label and hides the send time; this message has no
        // created_at.
        assertEquals("发送人：平安通", ((TextView) pinganTong.findViewById(R.id.tv_sender_name)).getText().toString());
        assertEquals(View.GONE, pinganTong.findViewById(R.id.tv_sendtime).getVisibility());
    }
}
