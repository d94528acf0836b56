/*
 * Robolectric tests of the app's messaging screens: the inbox list, the one-to-one and group chat
 * screens, the read statistics screen, the reminders screen, and the notifications posted for each
 * message type. Each test seeds the local message and contact store through MessageDao and
 * FriendGroupDao, signs in against the server held by the rule, and opens a screen with an intent.
 * It then drives that screen with clicks, long presses and synthetic touch pulls. Results are read
 * back from started intents, toasts, dialogs, posted notifications and row counts queried straight
 * from the message table. Seeding comes before a screen opens, and settle() or await() advance the
 * main looper so that loaded rows and laid-out children exist before they are checked.
 */
package com.obteria.macyandlarry;

import static com.obteria.macyandlarry.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obteria.macyandlarry.activity.*;
import com.obteria.macyandlarry.activity.leave.LeaveHistoryActivity;
import com.obteria.macyandlarry.activity.messages.AssessmentActivity;
import com.obteria.macyandlarry.activity.messages.BJQActivity;
import com.obteria.macyandlarry.activity.notice.NoticeHistoryActivity;
import com.obteria.macyandlarry.config.SendStateConfig;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.FriendGroupDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.*;
import com.obteria.macyandlarry.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Gives each test the server that signIn, markPaid, messages() and url() are called on; as a
     * JUnit rule it is set up and torn down around every test method.
     */
    @Rule
    public TestSupport.Server rule = new TestSupport.Server();

    /**
     * The Robolectric application context, shared by the intents, the DAOs, the preference reads
     * and the system services the tests inspect.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // These are static fields, so a value left by an earlier test in the same JVM would
        // otherwise still be set; sNFOldTime is also set back to 0 between the first two
        // notifications in notificationsPerType.
        Init.SERVICEIP = null;
        CacheManager.setAuthorInfo(null);
        UxinApplication.sNFOldTime = 0;
    }

    /** Lets the screens lay out (frames run on the looper's clock). */
    private static void settle() {
        // Advances the paused main looper's clock by 100 ms and runs whatever falls due in that
        // span; it is called after setSelection so that getChildAt and getFirstVisiblePosition
        // reflect the new scroll position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Extras come as name, value pairs, all strings: open(X, "receiver_id", "10002") puts one
     * extra, and an odd count makes extras[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent intent = new Intent(app, cls);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return TestSupport.open(cls, intent);
    }

    /**
     * Builds a message row with send_state 0; a null group makes it a one-to-one message
     * (receiver_type 1), and any group id makes it a group message (receiver_type 2).
     */
    private static Message msg(String id, int type, String from, String to, String group, String text, String at,
                               int come) {
        Message m = new Message();
        m.message_id = id;
        m.message_type = type;
        m.sender_id = from;
        m.receiver_id = to;
        m.group_id = group;
        m.content = text;
        m.created_at = at;
        m.is_come = come;
        // Incoming messages (come 1) start unread with is_read 0, and the user's own messages
        // (come 0) start read, so only incoming rows add to the unread badges.
        m.is_read = 1 - come;
        m.send_state = 0;
        m.receiver_type = group == null ? 1 : 2;
        return m;
    }

    /**
     * Uses the property names Gson maps when saveGroup turns the group JSON into a FriendGroup
     * with nested members.
     */
    private static JsonObject friend(String id, String name, String realName, String mobile, String type) {
        JsonObject f = new JsonObject();
        f.addProperty("userId", id);
        f.addProperty("registerName", name);
        f.addProperty("realName", realName);
        f.addProperty("mobile", mobile);
        f.addProperty("type", type);
        return f;
    }

    /** The class group and two of its members, as the members call leaves them in the local store. */
    private void saveGroup() throws Exception {
        // Built as JSON and converted with Gson into a FriendGroup holding 10001 and 10002 as
        // members; later checks rely on these values, such as 李爸爸 for 10002 and the mobile number
        // behind the dial intent.
        JsonObject g = new JsonObject();
        g.addProperty("groupId", "1101001");
        g.addProperty("groupName", "一年级(1)班");
        g.addProperty("groupType", "CG");
        JsonArray friends = new JsonArray();
        friends.add(friend("10001", "teacher01", "王老师", "13800000001", "2"));
        friends.add(friend("10002", "parent01", "李爸爸", "13900000001", "3"));
        g.add("friends", friends);
        new FriendGroupDao().saveFriendGroup(app, new Gson().fromJson(g, FriendGroup.class));
    }

    private ListView inbox(String user, String password) throws Exception {
        // Signs in first, because the inbox differs per signed-in user; await then holds until the
        // adapter has rows, so callers never get the list before it has loaded.
        TestSupport.signIn(rule.server, user, password);
        final ListView list = open(ChatListActivity.class).getListView();
        await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** A student's store: a chat with the teacher, the class group, a notice and an assessment (type 20). */
    private void seedStudent() throws Exception {
        // Messages 1 and 2 are an exchange between 10001 and 10003 (one incoming, one reply), 3 is
        // an incoming group message, 4 is a type 6 notice and 5 is a type 20 assessment whose
        // content is JSON.
        saveGroup();
        new MessageDao().saveMessages(Arrays.asList(
                msg("1", 1, "10001", "10003", null, "明天带尺子", "2026-12-01 08:00:00", 1),
                msg("2", 1, "10003", "10001", null, "好的", "2026-12-01 09:00:00", 0),
                msg("3", 1, "10002", "1101001", "1101001", "家长会改到周五", "2026-12-02 10:00:00", 1),
                msg("4", 6, "10001", "10003", null, "放假通知", "2026-11-30 08:00:00", 1),
                msg("5", 20, "10001", "10003", null, "{\"content\":\"表现很好\"}", "2026-12-03 08:00:00", 1)));
    }

    /** The fixed entries on top, then the latest message of each conversation, newest first, with unread counts. */
    @Test
    public void inboxListsConversationsWithUnreadCounts() throws Exception {
        // After the four top entries, conversations follow newest first: the group (12-02), the
        // chat with 王老师 (12-01) and 提醒 (the 11-30 notice). Each unread 1 comes from a single
        // incoming message: 5 for 评价, 3 for the group, 1 for the chat (2 is the user's own,
        // already read) and 4 for 提醒.
        seedStudent();
        ListView list = inbox("student01", "student123");
        String[] names = {"学校号", "班级圈", "通知", "评价", "一年级(1)班", "王老师", "提醒"};
        String[] unread = {"", "", "", "1", "1", "1", "1"};
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], text(row, R.id.tv_name));
            View badge = row.findViewById(R.id.tv_unread);
            // A hidden badge is read as "", so a row with nothing unread compares equal to ""
            // whatever text the badge view still holds.
            assertEquals(unread[i], badge.getVisibility() == View.VISIBLE ? text(row, R.id.tv_unread) : "");
        }
        // Row 5's preview is the reply 好的, the latest message of that chat even though it is
        // outgoing; row 3 shows only the content field taken out of the assessment's JSON.
        assertEquals("好的", text(list.getAdapter().getView(5, null, list), R.id.tv_content));
        assertEquals("表现很好", text(list.getAdapter().getView(3, null, list), R.id.tv_content));
    }

    /**
     * Clicks with a null view and pops the next started activity from Robolectric's queue, so each
     * call sees only what that click started; it returns null when the click has started nothing
     * yet.
     */
    private Intent click(ListView list, int position) {
        list.performItemClick(null, position, position);
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    /** Each entry opens the screen of its type; the class circle goes through the SSO info. */
    @Test
    public void entriesOpenTheirScreens() throws Exception {
        seedStudent();
        ListView list = inbox("student01", "student123");
        // For the student the top rows are 学校号 (0), 班级圈 (1), 通知 (2) and 评价 (3); 学校号 opens the
        // school-number list with message_type 17.
        Intent i = click(list, 0);
        assertEquals(SchoolNoAttentionListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(17, i.getIntExtra("message_type", 0));
        i = click(list, 2);
        assertEquals(NoticeHistoryActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("通知", i.getStringExtra("title"));
        assertEquals(AssessmentActivity.class.getName(), click(list, 3).getComponent().getClassName());
        // The group conversation and the one-to-one chat open the same chat screen, told apart by
        // a group_id or a receiver_id extra.
        i = click(list, 4);
        assertEquals(ParentSingleChatDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1101001", i.getStringExtra("group_id"));
        assertEquals("10001", click(list, 5).getStringExtra("receiver_id"));
        assertEquals(NoticesActivity.class.getName(), click(list, 6).getComponent().getClassName());

        // class circle: the unpaid account's SSO answer is refused and its reason shown; once paid it opens
        assertNull(click(list, 1));
        await(() -> "您的帐号尚未开通服务，请缴费后使用".equals(ShadowToast.getTextOfLatestToast()));
        rule.server.markPaid("student01");
        // After markPaid, the same click gets an accepted answer; peekNextStartedActivity waits
        // without popping, so getNextStartedActivity below still finds the intent.
        list.performItemClick(null, 1, 1);
        Activity screen = (Activity) list.getContext();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        i = shadowOf(screen).getNextStartedActivity();
        assertEquals(BJQActivity.class.getName(), i.getComponent().getClassName());
        // The class info carries the group id with a leading C, so 1101001 becomes C1101001.
        assertTrue(i.getStringExtra("classInfo").contains("C1101001"));
        assertFalse(i.getStringExtra("cookie").isEmpty());

        // a teacher's grades entry opens the teaching page, the leave entry the leave approvals
        list = inbox("teacher01", "teacher123");
        i = click(list, 1);
        assertEquals(UXinPublicWebActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(i.getStringExtra("url").endsWith("/page/teaching/grades.html"));
        i = click(list, 2);
        assertEquals(LeaveHistoryActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("批假", i.getStringExtra("title"));
    }

    private static long count(String where) {
        // Counts message rows matching a raw SQL condition appended to the query text; a count
        // query yields exactly one row, whose n column is cast to a String and parsed.
        return Long.parseLong((String) DatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .sqlQueryObjectList("select count(*) as n from message where " + where).get(0).get("n"));
    }

    /** A long press deletes a conversation after the confirm; fixed entries can't be deleted. */
    @Test
    public void longPressDeletesAConversation() throws Exception {
        seedStudent();
        ListView list = inbox("student01", "student123");
        // The listener is called directly with a null view; position 0 is a top entry, so no
        // confirm dialog appears.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Position 5 is the chat with 王老师; confirming deletes it, and idling the main looper lets
        // the deletion and its toast run before the checks.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 5, 5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Both one-to-one text messages (ids 1 and 2) are gone while the group message stays; the
        // notice and the assessment fall outside both conditions.
        assertEquals(0, count("group_id is null and message_type < 5"));
        assertEquals(1, count("group_id = '1101001'"));
    }

    /** Deleting the teaching recommendations (type 5) deletes those, not the reminders. */
    @Test
    public void deletingRecommendationsKeepsTheReminders() throws Exception {
        // deleteByMessageType is given a type 5 message; the checks show the type 5 row removed
        // and the type 6 reminder kept.
        Message recommended = msg("6", 5, "10001", "10003", null, "推荐", "2026-12-04 08:00:00", 1);
        new MessageDao().saveMessages(Arrays.asList(recommended,
                msg("4", 6, "10001", "10003", null, "放假通知", "2026-11-30 08:00:00", 1)));
        new MessageDao().deleteByMessageType(recommended);
        assertEquals(0, count("message_type = 5"));
        assertEquals(1, count("message_type = 6"));
    }

    /** Contacts and a new group message from the title bar; a due sync refreshes the contacts; back goes home. */
    @Test
    public void titleBarAndContactsSync() throws Exception {
        // This test seeds no group, so the group and member names checked below are the ones the
        // sync writes.
        ListView list = inbox("teacher01", "teacher123");
        ChatListActivity screen = (ChatListActivity) list.getContext();
        screen.findViewById(R.id.image_btn_left).performClick();
        assertEquals(FriendsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The right title-bar action opens the group picker for a new message with message_type 9,
        // the same type that a forward in chatMessageActions carries.
        screen.findViewById(R.id.image_view_right_action).performClick();
        Intent i = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupTreeActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("发消息", i.getStringExtra("title"));
        assertEquals(9, i.getIntExtra("message_type", 0));
        // never synced: the resume's SyncEvent asks for a sync, whose answer refreshes the contacts
        await(() -> PreferencesUtils.getLong(app, "last_sync_time", 0) > 0);
        assertEquals("一年级(1)班", new FriendGroupDao().getGroupName(app, "1101001")); // the teacher's group
        assertEquals("李爸爸", new FriendDao().getFriendName(app, "10002")); // and its members, by name
        assertTrue(PreferencesUtils.getBoolean(app, FriendsActivity.FRIENDS_REFRESH_KEY, false));
        // Back sends a CATEGORY_HOME intent instead of finishing the inbox, which stays alive.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(screen.isFinishing());
    }

    private ListView chatList(Activity chat) {
        // The message list sits inside a pull-to-refresh wrapper; the inner ListView is the one
        // whose adapter holds the Message items.
        return ((PullToRefreshListView) chat.findViewById(R.id.msg_list)).getRefreshableView();
    }

    private static Message item(ListView list, int position) {
        return (Message) list.getAdapter().getItem(position);
    }

    /** The laid-out row of the message with this content (scrolled into view). */
    private static View row(ListView list, String content) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (content.equals(item(list, p).content)) {
                list.setSelection(p);
                settle();
                return list.getChildAt(p - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no message " + content);
    }

    /** Long-presses the message and picks the action from its menu. */
    private void menu(ListView list, String content, Action action) {
        // The long press lands on the row's text view, and the menu is the latest PopupWindow the
        // application has shown; items are matched by identity against the Action constant, and a
        // missing action fails the test.
        row(list, content).findViewById(R.id.tv_content).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.pop_content_list);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i) == action) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        fail("no " + action + " for " + content);
    }

    /** A finger pulling the view down from its top. */
    private static void pull(View v) {
        pull(v, 20, 400);
    }

    /** A finger pulling the view from one height to another. */
    private static void pull(View v, int from, int to) {
        long t = android.os.SystemClock.uptimeMillis();
        // Events are DOWN at from, MOVEs to the midpoint and to the end, then UP at the end, 50 ms
        // apart at x 100. For pull(v) that gives y 20, 210, 400, 400 at t, t+50, t+100, t+150, all
        // with down time t. A from greater than to moves the finger upward, as the reminders test
        // does to pull at a list's bottom.
        int[] ys = {from, (from + to) / 2, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], 100, ys[i], 0));
        }
    }

    /** 10 messages at a time (older ones on a pull), marked read, the draft loaded; sending, failing, resending. */
    @Test
    public void chatHistoryDraftAndSending() throws Exception {
        saveGroup();
        User me = TestSupport.signIn(rule.server, "teacher01", "teacher123");
        List<Message> history = new ArrayList<>();
        // Odd n are incoming from 10002 and even n are the teacher's own replies, at 08:01 to
        // 08:12, so the newest ten are m3 to m12.
        for (int n = 1; n <= 12; n++) {
            boolean in = n % 2 == 1;
            history.add(msg("" + n, 1, in ? "10002" : "10001", in ? "10001" : "10002", null, "m" + n,
                    String.format("2026-12-01 08:%02d:00", n), in ? 1 : 0));
        }
        Message draft = msg("d", 1, "10001", "10002", null, "草稿", "2026-12-01 09:00:00", 0);
        // send_state 4 marks this row as the draft. It is not shown as a message, since the list
        // holds exactly m3 to m12, but its text is loaded into the input.
        draft.send_state = 4;
        history.add(draft);
        new MessageDao().saveMessages(history);
        ParentSingleChatDetailActivity chat = open(ParentSingleChatDetailActivity.class, "receiver_id", "10002");
        ListView list = chatList(chat);
        await(() -> list.getAdapter().getCount() == 10);
        assertEquals("m3", item(list, 0).content);
        // Opening the chat marks every incoming message read, including m1, which is not among the
        // ten shown.
        assertEquals(0, count("is_read = 0"));
        EditText input = chat.findViewById(R.id.et_msg);
        assertEquals("草稿", input.getText().toString());
        list.setSelection(0);
        settle();
        // With the list scrolled to the top, a downward pull loads the two older messages, m1 and
        // m2, ahead of the others.
        pull(chat.findViewById(R.id.msg_list));
        await(() -> list.getAdapter().getCount() == 12);
        assertEquals("m1", item(list, 0).content);

        input.setText("你好");
        chat.findViewById(R.id.btn_send).performClick();
        // The new message is appended after the twelve loaded ones, at index 12, and shows SENDING
        // until the server answers.
        final Message sent = item(list, 12);
        assertEquals("你好", sent.content);
        assertEquals(SendStateConfig.SENDING, sent.send_state);
        // The answer puts the server's id 50001 and SENT in that slot; the stored row with
        // send_state 2 is under 50001, and no row is left under the id that sent held while
        // sending.
        await(() -> "50001".equals(item(list, 12).message_id));
        assertEquals(SendStateConfig.SENT, item(list, 12).send_state);
        assertEquals("10002", rule.server.messages().get(0).get("receiver_id").getAsString());
        assertEquals(1, count("message_id = '50001' and send_state = 2"));
        assertEquals(0, count("message_id = '" + sent.message_id + "'"));

        // the server refuses an unsigned post: the message stays, FAILED, with the reason shown
        me.setPassword(null);
        input.setText("再见");
        chat.findViewById(R.id.btn_send).performClick();
        await(() -> "发送失败:身份验证失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The refused message stays in the list at index 13 and in the store with send_state 3.
        final Message failed = item(list, 13);
        assertEquals(SendStateConfig.FAILED, failed.send_state);
        assertEquals(1, count("content = '再见' and send_state = 3"));
        me.setPassword("teacher123");
        // RESEND comes from the failed message's own menu; the same object then turns SENT with
        // the server's next id, 50002.
        menu(list, "再见", Action.RESEND);
        await(() -> SendStateConfig.SENT.equals(failed.send_state));
        assertEquals("50002", failed.message_id);
        assertEquals(1, count("message_id = '50002' and send_state = 2"));
    }

    /** Text typed while a message is on its way stays in the box when the server answers. */
    @Test
    public void textTypedWhileSendingIsKept() throws Exception {
        saveGroup();
        TestSupport.signIn(rule.server, "teacher01", "teacher123");
        ParentSingleChatDetailActivity chat = open(ParentSingleChatDetailActivity.class, "receiver_id", "10002");
        ListView list = chatList(chat);
        EditText input = chat.findViewById(R.id.et_msg);
        input.setText("你好");
        chat.findViewById(R.id.btn_send).performClick();
        // Typed after the send click but before the answer; the answer must leave this text in the
        // box.
        input.setText("再");
        await(() -> SendStateConfig.SENT.equals(item(list, list.getAdapter().getCount() - 1).send_state));
        assertEquals("再", input.getText().toString());
    }

    /** Copy, forward and delete from a message's menu; a picture opens full screen; the chat info. */
    @Test
    public void chatMessageActions() throws Exception {
        saveGroup();
        TestSupport.signIn(rule.server, "teacher01", "teacher123");
        // The picture has null content, so row() cannot find it; it is clicked by position further
        // down.
        Message pic = msg("p", 2, "10002", "10001", null, null, "2026-12-01 08:03:00", 1);
        pic.thumb_image_url = pic.source_image_url = "/cache/p.jpg";
        new MessageDao().saveMessages(Arrays.asList(msg("1", 1, "10002", "10001", null, "你好", "2026-12-01 08:01:00", 1),
                msg("2", 1, "10001", "10002", null, "收到", "2026-12-01 08:02:00", 0), pic));
        ParentSingleChatDetailActivity chat = open(ParentSingleChatDetailActivity.class, "receiver_id", "10002");
        ListView list = chatList(chat);
        await(() -> list.getAdapter().getCount() == 3);
        menu(list, "你好", Action.COPY);
        assertEquals("你好", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // Forward hands the message itself to the group picker as a serializable extra, with the
        // new-message type 9.
        menu(list, "收到", Action.FORWARD);
        Intent i = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupTreeActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("收到", ((Message) i.getSerializableExtra("forward_msg")).content);
        assertEquals(9, i.getIntExtra("message_type", 0));
        // Deleting removes the row from the store and from the list, which leaves 你好 at position 0
        // and the picture at 1.
        menu(list, "收到", Action.DELETE);
        assertEquals(0, count("message_id = '2'"));
        assertEquals(2, list.getAdapter().getCount());

        list.setSelection(1);
        settle();
        list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.iv_picture).performClick();
        i = shadowOf(chat).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("/cache/p.jpg", ((Message) i.getSerializableExtra("msg")).source_image_url);
        // The right title-bar button opens the chat info, named from the saved member 10002.
        chat.findViewById(R.id.image_btn_right).performClick();
        i = shadowOf(chat).getNextStartedActivity();
        assertEquals(FriendProfileChatInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("李爸爸", i.getStringExtra("person_name"));
    }

    /** "@" in a group chat picks a member (from the server, then from the local group); its info: SettingsTest. */
    @Test
    public void mentionInGroupChat() throws Exception {
        User me = TestSupport.signIn(rule.server, "teacher01", "teacher123");
        // A group chat is opened by group_id alone, without a receiver_id.
        ParentSingleChatDetailActivity chat = open(ParentSingleChatDetailActivity.class, "group_id", "1101001");
        EditText input = chat.findViewById(R.id.et_msg);
        for (int round = 0; round < 2; round++) {
            // Each round resets the text to 请 and inserts the @ at the cursor, as typing would;
            // that insertion is what starts the member picker.
            input.setText("请");
            input.setSelection(1);
            input.getText().insert(1, "@");
            Intent pick = shadowOf(chat).getNextStartedActivity();
            assertEquals(AtPersonActivity.class.getName(), pick.getComponent().getClassName());
            // The picker's extra is spelled Group_id, unlike the group_id that opened the chat.
            assertEquals("1101001", pick.getStringExtra("Group_id"));
            AtPersonActivity at = TestSupport.open(AtPersonActivity.class, pick);
            ListView members = at.findViewById(R.id.lv_at_person);
            // No group is saved in this test, so the four members of round 0 come from the
            // server's answer.
            await(() -> members.getAdapter().getCount() == 4);
            int p = 0;
            while (!"李爸爸".equals(((Friend) members.getAdapter().getItem(p)).getRealName())) {
                p++;
            }
            members.performItemClick(null, p, p);
            assertEquals(Activity.RESULT_OK, shadowOf(at).getResultCode());
            Intent data = shadowOf(at).getResultIntent();
            // The picked id comes back with a trailing space, and the chat puts the member's name
            // after the @, followed by a space.
            assertEquals("10002 ", data.getStringExtra("cid"));
            // receiveResult delivers the picker's result to the chat as onActivityResult would.
            shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, data);
            assertEquals("请@李爸爸 ", input.getText().toString());
            // the answer was kept: the next pick works with the server refusing
            me.setPassword(null);
        }
    }

    /** The users behind a count (unknown ids left out); profile, message and dial from a row. */
    @Test
    public void readStatisticsListTheUsers() throws Exception {
        saveGroup();
        TestSupport.signIn(rule.server, "teacher01", "teacher123");
        Intent intent = new Intent(app, MessageStatic.class).putExtra("type", 1)
                .putExtra("read_info", "[\"10002\",\"10099\"]");
        MessageStatic screen = TestSupport.open(MessageStatic.class, intent);
        // The title counts both ids while the list holds only the one known user.
        assertEquals("未读取用户(2)", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        ListView list = screen.findViewById(R.id.list_view);
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent i = shadowOf(screen).getNextStartedActivity();
        assertEquals(FriendProfileActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("10002", i.getStringExtra("person_id"));
        // settle lays out the row so that its message and phone buttons exist as children.
        settle();
        list.getChildAt(0).findViewById(R.id.iv_send_msg).performClick();
        i = shadowOf(screen).getNextStartedActivity();
        assertEquals(ParentSingleChatDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("10002", i.getStringExtra("receiver_id"));
        list.getChildAt(0).findViewById(R.id.iv_phone).performClick();
        i = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        // The number dialed is the mobile saved for 10002 in saveGroup.
        assertEquals("tel:13900000001", i.getDataString());
    }

    /** Title, text, target and tab per type; sound by the prefs; nothing while that conversation shows. */
    @Test
    public void notificationsPerType() throws Exception {
        saveGroup();
        TestSupport.signIn(rule.server, "teacher01", "teacher123");
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        NotifiyHelper helper = new NotifiyHelper();
        helper.showNotification(app, msg("7", 1, "10002", "10001", null, "明天见", "2026-12-01 08:00:00", 1));
        Notification n = notes.getNotification(110002); // keyed as the chat screen keys the chat: type 1 and the sender
        // The title is the sender's real name from the saved group, the text is name:content, and
        // a tap opens MainActivity on its chat tab.
        assertEquals("李爸爸", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("李爸爸:明天见", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(R.id.main_tab_chat, target.getIntExtra("checkedId", 0));
        // With no preference set, both sound and vibration are on.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);

        // Turning push_ring_swith off drops the sound but keeps the vibration; sNFOldTime goes
        // back to 0, as in reset(), before the next notification.
        PreferencesUtils.putBoolean(app, "push_ring_swith", false);
        UxinApplication.sNFOldTime = 0;
        helper.showNotification(app, msg("8", 2, "10001", "1101001", "1101001", null, "2026-12-01 08:01:00", 1));
        n = notes.getNotification(11101001); // "1" and the group id: each group has its own
        // A group notification takes the group's name as its title, not the sender's, and its id
        // comes from the group rather than from sender 10001.
        assertEquals("一年级(1)班", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);

        // a notice while the notices screen shows that session: none; once another screen is on top: posted
        ProcessUtil.updateSessionId(app, "6");
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, NoticesActivity.class);
        ShadowActivityManager tasks = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        tasks.setTasks(Collections.singletonList(top));
        Message notice = msg("9", 6, "10001", "10002", null, "放假通知", "2026-12-01 08:02:00", 1);
        helper.showNotification(app, notice);
        assertNull(notes.getNotification(6));
        // With MainActivity on top, the same notice is posted, and its tap opens NoticesActivity.
        top.topActivity = new ComponentName(app, MainActivity.class);
        helper.showNotification(app, notice);
        target = shadowOf(notes.getNotification(6).contentIntent).getSavedIntent();
        assertEquals(NoticesActivity.class.getName(), target.getComponent().getClassName());

        // the chat with 10002 opens: its notification is cleared, and while it shows its messages post none
        open(ParentSingleChatDetailActivity.class, "receiver_id", "10002");
        assertNull(notes.getNotification(110002));
        // Making the chat the top task is what keeps the next message from 10002 from posting.
        top.topActivity = new ComponentName(app, ParentSingleChatDetailActivity.class);
        helper.showNotification(app, msg("10", 1, "10002", "10001", null, "在吗", "2026-12-01 08:03:00", 1));
        assertNull(notes.getNotification(110002));
    }

    /** A type with no screen to open (19, leave) posts nothing, not a notification without an intent. */
    @Test
    public void notificationOfATypeWithoutScreenIsNotPosted() throws Exception {
        TestSupport.signIn(rule.server, "teacher01", "teacher123");
        // Type 19 with a group id goes to the helper; the check is that the manager holds no
        // notification at all.
        new NotifiyHelper().showNotification(app, msg("11", 19, "10001", "10002", "1101001", "请假", "2026-12-01 08:04:00", 1));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }

    /** As a parent gets there: the launcher, a typed sign-in (paid), the inbox tab. */
    private ListView inboxFromStart(String user, String password) throws Exception {
        // homeFromStart goes through the launcher and a typed sign-in; the chat tab's content
        // intent, read through the TabHost shadows, is then used to open ChatListActivity.
        MainActivity home = homeFromStart(rule.server, user, password);
        home.findViewById(R.id.main_tab_chat).performClick();
        TabHost tabs = home.getTabHost();
        ListView list = TestSupport.open(ChatListActivity.class,
                shadowOf(shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag())).getContentAsIntent()).getListView();
        await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** A parent's 提醒 from the start: the row shows the newest one's text; the reminders (types 6, 7, 12, 13)
     * with their senders and pictures, all read (the badge gone) and their notifications gone once open; a voice plays,
     * a picture opens full screen, a long press deletes one. */
    @Test
    public void remindersPlayPreviewAndDelete() throws Exception {
        // Collects every MediaPlayer created, through the create listener, and gives every data
        // source a 3000 ms duration with no preparation delay.
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The single quotes are swapped for double quotes below to form the JSON; per the checks
        // further down, the first url entry shows as the voice and the second as the picture.
        String attached = "{'content':'明天带水彩笔','url':[{'type':'1002','source_url':'/cache/v1.amr','duration':'4'},"
                + "{'type':'1001','source_url':'/cache/ad1.png'}]}";
        Message latest = msg("r1", 6, "10001", "10002", null, attached.replace('\'', '"'), "2026-12-02 08:00:00", 1);
        // r2 has no sender, and its row later shows 平安通 as the sender.
        List<Message> reminders = new ArrayList<>(Arrays.asList(latest,
                msg("r2", 12, null, "10002", null, "李小明已到校", "2026-12-01 07:50:00", 1),
                msg("r3", 6, "10001", "10002", null, "放假通知", "2026-11-30 08:00:00", 1)));
        // Nine more, dated 11-01 to 11-09: day 1 is type 7, day 2 is type 13 and the rest are type
        // 6. Newest first, the first ten are latest, r2, r3 and o9 down to o3, which leaves o2 and
        // o1 for the second page.
        for (int day = 1; day <= 9; day++) { // older ones, on the second page
            int type = day == 1 ? 7 : day == 2 ? 13 : 6;
            reminders.add(msg("o" + day, type, "10001", "10002", null, "旧提醒" + day, "2026-11-0" + day + " 08:00:00", 1));
        }
        new MessageDao().saveMessages(reminders);
        ListView inbox = inboxFromStart("parent01", "parent123");
        NotifiyHelper helper = new NotifiyHelper();
        // subList(1, 5) is r2, r3, o1 and o2, covering types 12, 6, 7 and 13; latest is posted
        // last, so notification 6 ends up holding its text.
        for (Message m : reminders.subList(1, 5)) { // types 12, 6, 7 and 13; then the newest
            helper.showNotification(app, m);
        }
        helper.showNotification(app, latest);
        NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reminders are keyed by type, so r3's notification 6 is replaced by latest's, whose text
        // is the sender's name plus the content field from the JSON.
        assertEquals("王老师:明天带水彩笔",
                shadowOf(notes).getNotification(6).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The 提醒 row is found by name because the entries above it depend on who signed in.
        int p = 0;
        while (!"提醒".equals(text(inbox.getAdapter().getView(p, null, inbox), R.id.tv_name))) {
            p++;
        }
        assertEquals("明天带水彩笔", text(inbox.getAdapter().getView(p, null, inbox), R.id.tv_content));
        // Opening the reminders screen clears the notifications of all four reminder types, hides
        // the badge, sets the session to 6 and marks every message read.
        NoticesActivity screen = TestSupport.open(NoticesActivity.class, click(inbox, p));
        for (int type : new int[]{6, 7, 12, 13}) {
            assertNull(shadowOf(notes).getNotification(type));
        }
        assertEquals(View.GONE, inbox.getAdapter().getView(p, null, inbox).findViewById(R.id.tv_unread).getVisibility());
        assertEquals("6", ProcessUtil.getUser(app).getSessionId());
        assertEquals(0, count("is_read = 0"));
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_notices)).getRefreshableView();
        assertEquals(10, list.getAdapter().getCount());
        list.setSelection(9);
        settle();
        // From the tenth row the pull goes upward, loading o2 and o1 for twelve rows in all.
        pull(screen.findViewById(R.id.lv_notices), 300, 20);
        assertEquals(12, list.getAdapter().getCount());
        list.setSelection(0);
        settle();
        await(() -> "发送人：王老师".equals(text(list.getChildAt(0), R.id.tv_sender_name)));
        assertEquals("明天带水彩笔", text(list.getChildAt(0), R.id.tv_text));
        // r2 has no sender id, so its row shows 平安通.
        assertEquals("发送人：平安通", text(list.getChildAt(1), R.id.tv_sender_name));
        assertEquals("发送人：王老师", text(list.getChildAt(2), R.id.tv_sender_name));

        GridView attachments = list.getChildAt(0).findViewById(R.id.gv_media);
        attachments.getChildAt(0).findViewById(R.id.ib_send_notice_audio).performClick();
        await(() -> !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);
        // The relative /cache/ path is resolved against the server's url before it plays.
        assertEquals(DataSource.toDataSource(rule.server.url() + "/cache/v1.amr"), shadowOf(players.get(0)).getDataSource());
        ImageView picture = attachments.getChildAt(1).findViewById(R.id.iv_send_notice_img);
        await(() -> picture.getDrawable() != null); // its thumbnail, from the server's /cache/ path
        picture.performClick();
        Intent viewer = next(screen, ImageViewPagerActivity.class);
        // The viewer gets the relative path exactly as stored in the message.
        assertEquals("/cache/ad1.png", ((List<ImageDetailEntity>) viewer.getSerializableExtra("image_data")).get(0).url);

        // A long press on r3's text opens a dialog whose delete button removes r3 from the store
        // and from the list, leaving eleven rows.
        list.getChildAt(2).findViewById(R.id.tv_text).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_delete).performClick();
        assertEquals(0, count("message_id = 'r3'"));
        assertEquals(11, list.getAdapter().getCount());
    }
}
