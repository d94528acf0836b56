package com.obteria.macyandlarry;

import static com.obteria.macyandlarry.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
import com.obteria.macyandlarry.activity.ImageViewPagerActivity;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.messages.SendTopicActivity;
import com.obteria.macyandlarry.activity.messages.SmallVideoActivity;
import com.obteria.macyandlarry.activity.messages.VideoPreviewActivity;
import com.obteria.macyandlarry.adapter.NoticeHistoryAdapter;
import com.obteria.macyandlarry.adapter.ThemeExpandableAdapter;
import com.obteria.macyandlarry.adapter.TopicListAdapter;
import com.obteria.macyandlarry.adapter.callback.OnNoticeActionListener;
import com.obteria.macyandlarry.adapter.callback.OnThemeActionListener;
import com.obteria.macyandlarry.adapter2.TopicActionListener;
import com.obteria.macyandlarry.adapter2.TopicDeleteListener;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.MessageTheme;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.widget.comment.CommentExpandableListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Account;

@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    @Rule
    public TestSupport.Server rule = new TestSupport.Server();

    private final Application app = RuntimeEnvironment.getApplication();

    /** teacher01, given a second class: the composer then offers both. */
    private ActivityController<SendTopicActivity> compose() {
        TestSupport.signIn(rule.server, "teacher01", "teacher123");
        Init.DOWNLOAD_URL = rule.server.url(); // as the launcher sets it
        Account.SchoolClass second = new Account.SchoolClass();
        second.classId = "C1101002";
        second.className = "一年级(2)班";
        List<Account.SchoolClass> classes = rule.server.account("teacher01").classes;
        if (classes.size() == 1) {
            classes.add(second);
        }
        SSOClassInfo current = new Gson().fromJson("{'classId':'C1101001','className':'一年级(1)班'}", SSOClassInfo.class);
        Intent intent = new Intent(app, SendTopicActivity.class)
                .putExtra("classInfo", "[{\"classId\":\"C1101002\",\"className\":\"一年级(2)班\"},"
                        + "{\"classId\":\"C1101001\",\"className\":\"一年级(1)班\"}]")
                .putExtra("curClassItem", current);
        return Robolectric.buildActivity(SendTopicActivity.class, intent).setup();
    }

    private static Intent next(Activity host) { return shadowOf(host).getNextStartedActivity(); }

    private static GridView pictures(Activity a) { return a.findViewById(R.id.fgv_pic_list); }

    private static View cell(GridView grid, int position, int id) {
        return grid.getAdapter().getView(position, null, grid).findViewById(id);
    }

    /** Add cell → attachment menu → "拍摄" → the camera screen: a tap takes a photo, a long press records a video. */
    private void shoot(Activity a, boolean video) {
        GridView grid = pictures(a);
        cell(grid, grid.getAdapter().getCount() - 1, R.id.iv_send_notice_img).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pop_small_video).performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SmallVideoActivity.class.getName(), request.intent.getComponent().getClassName());
        SmallVideoActivity camera = Robolectric.buildActivity(SmallVideoActivity.class, request.intent).setup().get();
        View shutter = camera.findViewById(R.id.j_camera_view).findViewWithTag("capture");
        if (video) {
            shutter.performLongClick();
        } else {
            shutter.performClick();
        }
        assertTrue(camera.isFinishing());
        shadowOf(a).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    @Test
    public void aTopicIsPostedWithTextPicturesAndClassesAndAVideoTopicUploadsTheVideoFirst() throws Exception {
        ActivityController<SendTopicActivity> first = compose();
        SendTopicActivity a = first.get();
        GridView range = a.findViewById(R.id.lv_range);
        assertEquals(2, range.getAdapter().getCount());
        assertTrue(((SSOClassInfo) range.getAdapter().getItem(0)).isChecked); // the current class, sorted first
        cell(range, 1, R.id.tv_class).performClick();
        EditText text = a.findViewById(R.id.et_edit_message);
        text.getText().append(new String(new char[510]).replace('\0', '字')); // typed (pasted) into the box
        assertEquals(500, text.length());
        shoot(a, false);
        await(() -> pictures(a).getAdapter().getCount() == 2);
        a.findViewById(R.id.btn_right).performClick();
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonObject topic = rule.server.topics().get(0);
        assertEquals(500, topic.get("content").getAsString().length());
        assertEquals("[\"C1101001\",\"C1101002\"]", topic.get("classIds").toString());
        assertEquals(1, topic.getAsJsonArray("cattList").size()); // the picture, uploaded; the add cell is no attachment
        JsonObject picture = topic.getAsJsonArray("cattList").get(0).getAsJsonObject();
        String stored = picture.get("fileurl").getAsString();
        assertEquals(stored, picture.get("thumb").getAsString());
        assertNotNull(rule.server.file(stored.substring(stored.indexOf("/files/") + 7)));
        first.pause().stop().destroy();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ((GridView) row(host, topic).findViewById(R.id.gv_catlist)).performItemClick(null, 0, 0);
        Robolectric.buildActivity(ImageViewPagerActivity.class, next(host)).setup(); // the list opens the stored picture

        SendTopicActivity b = compose().get();
        ((EditText) b.findViewById(R.id.et_edit_message)).setText("运动会");
        shoot(b, true);
        assertEquals(View.VISIBLE, b.findViewById(R.id.rl_small_video).getVisibility());
        b.findViewById(R.id.btn_right).performClick();
        await(b::isFinishing);
        JsonObject video = rule.server.topics().get(1);
        assertTrue(video.get("video").getAsBoolean());
        String url = video.getAsJsonArray("cattList").get(0).getAsJsonObject().get("fileurl").getAsString();
        assertTrue(url, url.startsWith("/files/") && url.endsWith("10001.mp4")); // a path on the download server
        assertNotNull(rule.server.file(url.substring(7)));
        row(host, video).findViewById(R.id.rl_small_video).performClick();
        assertEquals(rule.server.url() + url, next(host).getStringExtra("video"));
    }

    /** The class circle's row of a topic as the server keeps it. */
    private static View row(Activity host, JsonObject topic) {
        TopicListAdapter adapter = new TopicListAdapter(host, new ExpandableListView(host),
                Arrays.asList(new Gson().fromJson(topic, Topic.class)), null, null);
        return adapter.getGroupView(0, true, null, null);
    }

    @Test
    public void composedPicturesArePreviewedKeptOrDeletedAndTheVideoPreviewedAndDropped() throws Exception {
        SendTopicActivity a = compose().get();
        shoot(a, false);
        await(() -> pictures(a).getAdapter().getCount() == 2);
        shoot(a, false);
        await(() -> pictures(a).getAdapter().getCount() == 3);

        cell(pictures(a), 0, R.id.iv_send_notice_img).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(256, preview.requestCode);
        ImageViewPagerActivity pager = Robolectric.buildActivity(ImageViewPagerActivity.class, preview.intent).setup().get();
        assertEquals("1/2", ((TextView) pager.findViewById(R.id.tv_title)).getText().toString());
        pager.findViewById(R.id.iv_selected).performClick(); // the first one is dropped
        pager.findViewById(R.id.iv_back).performClick();
        shadowOf(a).receiveResult(preview.intent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        assertEquals(2, pictures(a).getAdapter().getCount());

        cell(pictures(a), 0, R.id.iv_send_notice_img).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_delete).performClick();
        assertEquals(1, pictures(a).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_input_hint).getVisibility());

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
    public void topicRowsShowTheirPartsOpenAttachmentsAndLinksAndHandOnActions() {
        TestSupport.signIn(rule.server, "teacher01", "teacher123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Topic topic = new Gson().fromJson("{'username':'teacher01','truename':'王老师','createtime':'20240301083000',"
                + "'content':'看<a href=\"http://example.org/page\">通知</a>','likenum':2,'replynum':1,'plList':['李爸爸'],"
                + "'commentList':[{'truename':'李爸爸','content':'好'}],'cattList':["
                + "{'id':'A1','filetype':'.amr','fileurl':'/cache/a.amr'},"
                + "{'id':'A12345','filetype':'.doc','filename':'作业.doc','fileurl':'http://example.org/hw.doc'},"
                + "{'id':'A3','filetype':'.jpg','fileurl':'/cache/p.jpg'},"
                + "{'id':'A4','filetype':'.mp4','fileurl':'/cache/v.mp4','thumb':'/cache/v.jpg'},"
                + "{'id':'A5','filetype':'.href','filename':'班级网页','fileurl':'http://example.org/class'}]}",
                Topic.class);
        List<Object> actions = new ArrayList<>();
        TopicListAdapter adapter = new TopicListAdapter(host, new ExpandableListView(host), Arrays.asList(topic),
                new TopicActionListener() {
                    @Override
                    public void onLike(View itemView, Topic t, boolean like) { actions.add("like"); }
                    @Override
                    public void onComment(View itemView, View v, Topic t, int groupPosition) { actions.add("comment"); }
                }, new TopicDeleteListener() {
                    @Override
                    public void onDelete(Topic t, int groupPosition) { actions.add(t); }
                });
        View row = adapter.getGroupView(0, true, null, null);
        assertEquals("王老师", ((TextView) row.findViewById(R.id.tv_sender)).getText().toString());
        assertEquals("2024-03-01 08:30", ((TextView) row.findViewById(R.id.tv_createtime)).getText().toString());
        assertEquals("\u2665 李爸爸", ((TextView) row.findViewById(R.id.tv_like)).getText().toString());
        assertEquals("李爸爸：好", ((TextView) adapter.getChildView(0, 0, true, null, null).findViewById(R.id.tv_comment))
                .getText().toString());
        GridView voiceAndDocs = row.findViewById(R.id.gv_catlist_voice), images = row.findViewById(R.id.gv_catlist);
        assertEquals(2, voiceAndDocs.getAdapter().getCount());
        assertEquals(1, images.getAdapter().getCount());
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_small_video).getVisibility());
        assertEquals("班级网页", ((TextView) row.findViewById(R.id.tv_webPage_title)).getText().toString());

        images.performItemClick(null, 0, 0);
        assertEquals(ImageViewPagerActivity.class.getName(), next(host).getComponent().getClassName());
        voiceAndDocs.performItemClick(null, 1, 1);
        assertEquals("http://example.org/hw.doc", next(host).getData().toString());
        row.findViewById(R.id.rl_small_video).performClick();
        assertTrue(next(host).getStringExtra("video").endsWith("/cache/v.mp4"));
        row.findViewById(R.id.rl_webPage_container).performClick();
        assertEquals("http://example.org/class", next(host).getStringExtra("url"));
        TextView content = row.findViewById(R.id.tv_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        Intent link = next(host);
        assertEquals(UXinPublicWebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://example.org/page?username=teacher01&usertype=2&localAreaCode=110100", link.getStringExtra("url"));

        row.findViewById(R.id.dianzanpic).performClick();
        row.findViewById(R.id.pinglunpic).performClick();
        row.findViewById(R.id.tv_del).performClick();
        assertEquals(Arrays.asList("like", "comment", topic), actions);
        topic.username = "parent01";
        assertEquals(View.GONE, adapter.getGroupView(0, true, row, null).findViewById(R.id.tv_del).getVisibility());
    }

    @Test
    public void noticeThemesAndHistoryShowSenderTextReadStateAndTheActionsOfTheRole() throws Exception {
        TestSupport.signIn(rule.server, "teacher01", "teacher123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new FriendDao().saveFriend(app, new Gson().fromJson("{'userId':'10002','realName':'李爸爸'}", Friend.class));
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
        assertEquals("已阅:37/40", ((TextView) mine.findViewById(R.id.tv_statu)).getText().toString()); // 3 not read
        TextView action = mine.findViewById(R.id.btn_accept);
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
        assertEquals(View.GONE, new ThemeExpandableAdapter(host, new CommentExpandableListView(host), themes)
                .getGroupView(1, true, null, null).findViewById(R.id.btn_accept).getVisibility());

        TestSupport.signIn(rule.server, "teacher01", "teacher123");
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
        assertEquals("2024年03月01日 08:30", ((TextView) row.findViewById(R.id.tv_sendtime)).getText().toString());
        await(() -> "发送人：张妈妈".equals(sender.getText().toString()));
        assertNotNull(new FriendDao().getFriend(app, "10004"));
        GridView media = row.findViewById(R.id.gv_media);
        cell(media, 0, R.id.iv_send_notice_img).performClick();
        assertSame(notice, clicked[0].getTag(R.id.gv_media));
        View pinganTong = history.getView(1, null, null);
        assertEquals("发送人：平安通", ((TextView) pinganTong.findViewById(R.id.tv_sender_name)).getText().toString());
        assertEquals(View.GONE, pinganTong.findViewById(R.id.tv_sendtime).getVisibility());
    }
}
