/*
 * Robolectric tests drive the app's video-call side against the test server held by the rule: a
 * push token or the home screen starts the Huawei service, which starts the signalling
 * WebSocketService, and that service logs in over the server's websocket. A Caller client plays
 * the other party, and the call screen, call history and push receivers are checked through
 * Robolectric shadows and the shared TRTCCloud instance. The static server address and call
 * credentials are shared by all tests, so reset clears them and close destroys the service, the
 * screens and the cloud instance. Call order matters: sign in, open home, start signalling, then
 * wait for the login before any call is placed.
 */
package com.obteria.macyandlarry;

import static com.obteria.macyandlarry.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.neovisionaries.ws.client.*;
import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.activity.RTCCallListActivity;
import com.obteria.macyandlarry.activity.SignInActivity;
import com.obteria.macyandlarry.receiver.*;
import com.obteria.macyandlarry.util.*;
import com.tencent.rtc.R;
import com.tencent.rtc.websocket.rtc.activity.CalledRTCActivity;
import com.tencent.rtc.websocket.rtc.model.RTCApi;
import com.tencent.rtc.websocket.rtc.service.*;
import com.tencent.rtc.websocket.rtc.util.Constant;
import com.tencent.trtc.TRTCCloud;
import com.xiaomi.mipush.sdk.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

/** Video calls: the signalling service, the call screen, the call history and the push receivers. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * A server runs for each test. Its url and wsUrl give the HTTP and websocket endpoints, and
     * rtcReceived lists what it got on the signalling socket, in order of arrival.
     */
    @Rule
    public TestSupport.Server rule = new TestSupport.Server();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The create listener set in reset fills this list, so players.get(0) is the first player the
     * test creates, which is the ringtone when a call screen rings.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Stays null until startSignalling runs; close destroys the service only when it was started.
     */
    private ServiceController<WebSocketService> signalling;

    /**
     * The server address and the two call credentials are static and outlive a test, so they are
     * cleared here; tests that wait for them to be set would otherwise pass on an earlier test's
     * values.
     */
    @Before
    public void reset() {
        Init.SERVICEIP = null;
        Constant.SDKAPPID = 0;
        Constant.SIGN = null;
        // The signalling service reads its websocket address from this preference, so it connects
        // to this test's server.
        PreferencesUtils.putString(app, RTCApi.KEY_WEBSOCKET_URL, rule.server.wsUrl());
        // the phone's ringtone, and the camera and microphone granted
        Uri ring = Uri.parse("content://media/internal/audio/media/7");
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, ring.toString());
        // ShadowMediaPlayer only prepares a data source that has registered media info: here 30000
        // ms long with no preparation delay, so the ringtone plays at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ring), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Granted up front so the call screen does not stop to ask. One hang-up path denies two of
        // these and grants them again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Closes the service and the screens, so the event bus keeps none of them; what the socket handed the event bus
     * before it closed is delivered first (a main-thread delivery left queued would stall the bus for later tests).
     */
    @After
    public void close() throws Exception {
        if (signalling != null) {
            signalling.destroy();
            // The short sleep gives the socket's own thread time to post what it still holds, and
            // idling the looper then delivers it.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        closeScreens();
        // Later tests call TRTCCloud.sharedInstance and read its room, views and flags, so the
        // shared instance is dropped to keep those from carrying over.
        TRTCCloud.destroySharedInstance();
    }

    /**
     * startSignalling reads the login_name preference to know whose login to wait for, so it is
     * stored next to the server sign-in.
     */
    private void signIn() {
        TestSupport.signIn(rule.server, "parent01", "parent123");
        PreferencesUtils.putString(app, "login_name", "parent01");
    }

    /**
     * Counts messages from one account of one type. A message without "from" maps to null and
     * never matches. For example, after a dropped connection the count of parent01's user_login
     * goes from 1 to 2.
     */
    private long received(String from, String type) {
        return rule.server.rtcReceived().stream().filter(m -> from.equals(m.has("from") ? m.get("from").getAsString()
                : null) && type.equals(m.get("msg_type").getAsString())).count();
    }

    /** Runs the signalling service as the system would for this start intent; waits for its login (the typed name). */
    private void startSignalling(Intent start) throws Exception {
        // The intent must target the signalling service, because it is run by hand as the system
        // would run it.
        assertEquals(WebSocketService.class.getName(), start.getComponent().getClassName());
        signalling = Robolectric.buildService(WebSocketService.class, start).create().startCommand(0, 1);
        String login = PreferencesUtils.getString(app, "login_name");
        // Waits for exactly one login from the signed-in name, so a second login does not satisfy
        // the wait.
        await(() -> received(login, "user_login") == 1);
    }

    /** Home as it opens (from sign-in, the start or a push tap) starts the Huawei service to log the signalling in. */
    private void openHome(Intent home) throws Exception {
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        open(MainActivity.class, home);
        // Robolectric only records started services. The Huawei service is therefore run here, and
        // the next recorded start after it is the signalling one.
        Intent signedIn = shadowOf(app).getNextStartedService();
        assertEquals(EMUIHmsMessageServiceImpl.class.getName(), signedIn.getComponent().getClassName());
        Robolectric.buildService(EMUIHmsMessageServiceImpl.class, signedIn).create().startCommand(0, 1);
        startSignalling(shadowOf(app).getNextStartedService());
    }

    /** The call screen as the signalling service opens it for a call of this type (0 video). */
    private CalledRTCActivity callScreen(int type) {
        // The extras are the ones the screen reads. group_id "g9" is what the hang-up test expects
        // in every "hangup", and the "name" is the title shown.
        return open(CalledRTCActivity.class, new Intent(app, CalledRTCActivity.class).putExtra("group_id", "g9")
                .putExtra("called", "parent01").putExtra("room_id", "800009").putExtra("name", "李小明")
                .putExtra("current_direction", "1").putExtra("calling_type", type));
    }

    /** The last message a screen handed to the signalling service. */
    private JSONObject lastSent() {
        // Scans broadcasts from newest to oldest for the action the screens use to reach the
        // signalling service. It returns null when none has been sent.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("send_webSocket_request".equals(sent.get(i).getAction())) {
                return JSON.parseObject(sent.get(i).getStringExtra("request"));
            }
        }
        return null;
    }

    /** The caller's side (the student's card): a websocket client of the signalling server. */
    private static class Caller extends WebSocketAdapter {
        /**
         * The socket's listener thread adds to this queue while the test thread polls it, so the
         * queue must be a blocking (thread-safe) one.
         */
        final BlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();
        final WebSocket ws;

        Caller(String url, String account) throws Exception {
            // The listener is added before connect, so no message sent right after the connection
            // is missed.
            ws = new WebSocketFactory().createSocket(url).addListener(this).connect();
            send("user_login", new JSONObject().fluentPut("parent_account", account));
            // Waits for the server's answer to the login; code 0 is the success these tests
            // expect.
            assertEquals(0, next("response").getIntValue("code"));
        }

        @Override
        public void onTextMessage(WebSocket websocket, String text) {
            inbox.add(JSON.parseObject(text));
        }

        void send(String type, JSONObject data) {
            // Every signalling message is an envelope with msg_type and data, which is the shape
            // the server and the app exchange.
            ws.sendText(new JSONObject().fluentPut("msg_type", type).fluentPut("data", data).toString());
        }

        /**
         * Polls until a message of the wanted type arrives and returns its data. Messages of other
         * types polled along the way are dropped. The one-element array lets the lambda hand out
         * what it polled.
         */
        JSONObject next(String type) throws Exception {
            JSONObject[] m = new JSONObject[1];
            await(() -> (m[0] = inbox.poll()) != null && type.equals(m[0].getString("msg_type")));
            return m[0].getJSONObject("data");
        }
    }

    /** Jobs 1 and 5: a Huawei token starts the signalling for the signed-in user: login, credentials, reconnect, logout. */
    @Test
    public void signallingLogsInReconnectsAndLogsOut() throws Exception {
        // Signing in comes first, so the new token starts signalling for parent01 instead of only
        // being stored.
        signIn();
        EMUIHmsMessageServiceImpl hms = Robolectric.buildService(EMUIHmsMessageServiceImpl.class).create().get();
        hms.onNewToken("hms-token-1");
        assertEquals("hms-token-1", PreferencesUtils.getString(app, "push_reg_id"));
        startSignalling(shadowOf(app).getNextStartedService());
        // The first message the server got is the login, and its data carries the push token and
        // the package name.
        com.google.gson.JsonObject login = rule.server.rtcReceived().get(0).getAsJsonObject("data");
        assertEquals("hms-token-1", login.get("registration_id").getAsString());
        assertEquals(app.getPackageName(), login.get("app_pkg_name").getAsString());
        // The credentials arrive from the server after the login, so the test waits for them
        // rather than reading them at once.
        await(() -> Constant.SDKAPPID == 1400000001 && Constant.SIGN != null);

        rule.server.rtcDrop("parent01"); // the connection is lost: the service connects and logs in again
        await(() -> received("parent01", "user_login") == 2);

        // A logout sent through the same broadcast the screens use makes the service send "hangup"
        // and then stop itself.
        app.sendBroadcast(new Intent("send_webSocket_request").putExtra("pushMsg", "logout"));
        await(() -> received("parent01", "hangup") == 1);
        assertTrue(shadowOf(signalling.get()).isStoppedBySelf());
    }

    /** After a sign-in typed by mobile a call to it rings; answering tells the caller and joins the room. */
    @Test
    public void incomingCallRingsAndAnswerJoinsTheRoom() throws Exception {
        // Paid account, first-use flag off and a chosen area let the sign-in screen go straight to
        // the form.
        rule.server.markPaid("parent01");
        PreferencesUtils.putBoolean(app, "is_frist_parent_use", false);
        PreferencesUtils.putString(app, "select_area_key", "{\"id\":\"110100\",\"name\":\"北城区\"}");
        SignInActivity signIn = open(SignInActivity.class, new Intent(app, SignInActivity.class));
        // The sign-in screen fills the server address on its own, and the form is only sent once
        // that address points at this server.
        await(() -> rule.server.url().equals(Init.SERVICEIP));
        ((EditText) signIn.findViewById(com.obteria.macyandlarry.R.id.uname)).setText("13900000001");
        ((EditText) signIn.findViewById(com.obteria.macyandlarry.R.id.pword)).setText("parent123");
        signIn.findViewById(com.obteria.macyandlarry.R.id.submit).performClick();
        await(() -> shadowOf(app).getLatestPopupWindow() != null); // the mobile's accounts: parent01 first
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(com.obteria.macyandlarry.R.id.pop_list)).getChildAt(0).performClick();
        // awaitStarted returns the home intent sign-in started; openHome then runs the Huawei and
        // signalling services for it.
        openHome(awaitStarted(app));
        // Without these credentials, answering could not enter the room.
        await(() -> Constant.SIGN != null);
        Caller caller = new Caller(rule.server.wsUrl(), "student01");
        // The call targets the typed mobile number, not the account name. The server's response
        // gives the room_id and group_id the assertions compare against.
        caller.send("calling", new JSONObject().fluentPut("called", "13900000001").fluentPut("calling_type", 0));
        JSONObject opened = caller.next("response");

        Intent call = awaitStarted(app);
        assertEquals(CalledRTCActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(opened.getString("room_id"), call.getStringExtra("room_id"));
        CalledRTCActivity screen = open(CalledRTCActivity.class, call);
        assertEquals("李小明", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("邀请您视频通话", ((TextView) screen.findViewById(R.id.tv_call_type)).getText().toString());
        // Player 0 is the ringtone set in reset.
        assertTrue("rings", players.get(0).isPlaying());

        screen.findViewById(R.id.trtc_btn_accept).performClick();
        // Accepting sends called_action "accept" to the caller for the same group, stops the ring
        // and enters the room under the typed mobile number.
        JSONObject answer = caller.next("called_action");
        assertEquals("accept", answer.getString("action"));
        assertEquals(opened.getString("group_id"), answer.getString("group_id"));
        assertFalse(players.get(0).isPlaying());
        TRTCCloud cloud = TRTCCloud.sharedInstance(app);
        assertEquals(opened.getString("room_id"), cloud.room().strRoomId);
        assertEquals("13900000001", cloud.room().userId);
        assertSame(screen.findViewById(R.id.trtc_tc_cloud_view_1), cloud.localPreview());

        cloud.remoteUserEnter("student01");
        // The remote user's arrival is handled on the main looper, so the looper is idled before
        // the main view is checked.
        ShadowLooper.idleMainLooper();
        assertSame(screen.findViewById(R.id.trtc_tc_cloud_view_main), cloud.remoteView("student01"));
    }

    /** Every way a call ends sends "hangup" for its group and closes the screen. */
    @Test
    public void everyHangUpSendsHangupAndCloses() throws Exception {
        signIn();
        // A LinkedHashMap keeps the paths in insertion order, so they run one after another in the
        // order written, sharing the signed-in state.
        Map<String, Callable<CalledRTCActivity>> paths = new LinkedHashMap<>();
        paths.put("button", () -> {
            CalledRTCActivity s = callScreen(0);
            s.findViewById(R.id.trtc_btn_hangup).performClick();
            return s;
        });
        paths.put("no answer in 60 s", () -> {
            CalledRTCActivity s = callScreen(2);
            // The limit is 60 s: at 59 s the screen is still open, and 2 s more (61 s) ends it
            // with the toast.
            ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
            assertFalse(s.isFinishing());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals("长时间未接听", ShadowToast.getTextOfLatestToast());
            return s;
        });
        paths.put("no answer in 60 s, once the permissions asked for are granted", () -> {
            // With the permissions denied at open, the screen asks for them. Its no-answer timer
            // runs once the result reports both granted (0 is PERMISSION_GRANTED), and 61 s later
            // it has ended.
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            CalledRTCActivity s = callScreen(2);
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            s.onRequestPermissionsResult(0x1000, new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    new int[] {0, 0});
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
            return s;
        });
        // Only this key starts with "room", so only this path runs with no SDK app id and no
        // signature, and entering the room fails.
        paths.put("room entry fails without credentials", () -> {
            CalledRTCActivity s = callScreen(0);
            s.findViewById(R.id.trtc_btn_accept).performClick();
            ShadowLooper.idleMainLooper();
            return s;
        });
        paths.put("caller leaves", () -> answered(c -> c.remoteUserLeave("student01")));
        // Losing the connection does not end the call at once; 121 s of idling passes the 120 s
        // limit.
        paths.put("connection lost 120 s", () -> answered(c -> {
            c.loseConnection();
            ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        }));
        paths.put("call time used up", () -> {
            CalledRTCActivity s = answered(c -> { });
            TextView left = s.findViewById(R.id.tv_duration);
            // Entering is repeated because the remaining-time text appears only after the limit
            // has come from the server.
            await(() -> {
                TRTCCloud.sharedInstance(app).remoteUserEnter("student01"); // again, until the limit has come
                return left.getText().length() > 0;
            });
            // Either 29 or 30 is accepted because the count may sit just past a minute boundary.
            // After 10 minutes it reads 19 or 20, and 21 more minutes pass the 30-minute total.
            assertTrue(left.getText().toString().matches("剩余(29|30)分钟")); // the school's 30 minutes
            ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
            TRTCCloud.sharedInstance(app).remoteUserEnter("student01"); // the caller's video is back: the count runs on
            ShadowLooper.idleMainLooper();
            assertTrue(left.getText().toString().matches("剩余(19|20)分钟"));
            ShadowLooper.idleMainLooper(21, TimeUnit.MINUTES);
            return s;
        });
        for (Map.Entry<String, Callable<CalledRTCActivity>> path : paths.entrySet()) {
            // For the room-entry path the credentials are cleared, and every other path gets a
            // valid app id and signature.
            boolean credentials = !path.getKey().startsWith("room");
            Constant.SDKAPPID = credentials ? 1400000001 : 0;
            Constant.SIGN = credentials ? "sig" : null;
            CalledRTCActivity screen = path.getValue().call();
            assertTrue(path.getKey(), screen.isFinishing());
            JSONObject sent = lastSent();
            assertEquals(path.getKey(), "hangup", sent.getString("msg_type"));
            assertEquals(path.getKey(), "g9", sent.getJSONObject("data").getString("group_id"));
            // Clearing the broadcasts keeps the next path from finding this path's "hangup" in
            // lastSent.
            shadowOf(app).clearBroadcastIntents();
            OPENED.remove(OPENED.size() - 1).pause().stop().destroy(); // as finishing does: its timers stop
        }
    }

    /**
     * Unlike Consumer, it lets the remote action throw checked exceptions.
     */
    private interface Remote {
        void act(TRTCCloud cloud) throws Exception;
    }

    /** An answered video call with the caller in the room; then the remote side acts. */
    private CalledRTCActivity answered(Remote then) throws Exception {
        // The accept enters the room, the remote user joins, and each idle runs what the screen
        // posted to the main looper before and after the remote action.
        CalledRTCActivity s = callScreen(0);
        s.findViewById(R.id.trtc_btn_accept).performClick();
        TRTCCloud cloud = TRTCCloud.sharedInstance(app);
        cloud.remoteUserEnter("student01");
        ShadowLooper.idleMainLooper();
        then.act(cloud);
        ShadowLooper.idleMainLooper();
        return s;
    }

    /** Mute the camera and the microphone, switch camera, and the floating window on back. */
    @Test
    public void callControlsAndFloatingWindow() throws Exception {
        signIn();
        // Credentials set directly so answering can enter the room without a signalling login.
        Constant.SDKAPPID = 1400000001;
        Constant.SIGN = "sig";
        CalledRTCActivity s = answered(c -> { });
        TRTCCloud cloud = TRTCCloud.sharedInstance(app);
        Button video = s.findViewById(R.id.trtc_btn_mute_video);
        // Muting video removes the local preview and marks the button selected; a second click
        // restores the same preview view.
        video.performClick();
        assertNull(cloud.localPreview());
        assertTrue(video.isSelected());
        video.performClick();
        assertSame(s.findViewById(R.id.trtc_tc_cloud_view_1), cloud.localPreview());
        s.findViewById(R.id.trtc_btn_mute_audio).performClick();
        assertFalse(cloud.isLocalAudio());
        s.findViewById(R.id.trtc_btn_switch_camera).performClick();
        assertFalse(cloud.isFrontCamera());

        // no overlay permission yet: back asks for it
        s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Without overlay permission, back opens the system settings screen for it.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, awaitStarted(app).getAction());
        ShadowSettings.setCanDrawOverlays(true);
        FloatVideoWindowService floating = Robolectric.buildService(FloatVideoWindowService.class).create().get();
        // Binding to this component hands the screen the service's own binder, since Robolectric
        // does not bind services itself.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FloatVideoWindowService.class), floating.new MyBinder());
        s.findViewById(R.id.trtc_ic_back).performClick();
        Intent bound = shadowOf(app).getNextStartedService();
        assertEquals(FloatVideoWindowService.class.getName(), bound.getComponent().getClassName());
        // The floating service is started with the call's elapsed seconds, which the screen passes
        // on.
        assertTrue(bound.hasExtra("seconds"));
        floating.onBind(bound); // the system binds the service the screen asked for
        ShadowLooper.idleMainLooper();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
        // The floating window is the last view added to the window manager, and clicking it
        // reopens the call screen.
        View window = windows.get(windows.size() - 1);
        window.performClick();
        assertEquals(CalledRTCActivity.class.getName(), awaitStarted(app).getComponent().getClassName());
    }

    /** Back during a call floats it: the screen, and so the call, stay. */
    @Test
    public void backKeyKeepsTheCall() throws Exception {
        signIn();
        Constant.SDKAPPID = 1400000001;
        Constant.SIGN = "sig";
        CalledRTCActivity s = answered(c -> { });
        ShadowSettings.setCanDrawOverlays(true);
        // A full down-up pair goes through dispatch, as a real key press would; the screen must
        // stay open.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(s.isFinishing());
    }

    /**
     * Synthesizes a drag of dy pixels: down, two moves, then up, 50 ms apart at x 100. With dy 200
     * (pull down, refresh) y runs 60, 160, 260, 260. With dy -200 (pull up, load more) it runs
     * 300, 200, 100, 100.
     */
    private static void pull(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = dy > 0 ? 60 : 300;
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 100, y + dy * Math.min(i, 2) / 2, 0));
        }
    }

    /** The call history in pages: load more at the end, refresh at the top, the empty view when none. */
    @Test
    public void callHistoryPagesAndRefreshes() throws Exception {
        signIn();
        RTCCallListActivity screen = open(RTCCallListActivity.class, new Intent(app, RTCCallListActivity.class));
        View pullView = screen.findViewById(com.obteria.macyandlarry.R.id.call_list);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) pullView).getRefreshableView();
        // The first page holds 10 calls.
        await(() -> list.getAdapter().getCount() == 10);
        TextView first = list.getAdapter().getView(0, null, list).findViewById(com.obteria.macyandlarry.R.id.tv_call_state);
        // 232 s is 3 min 52 s.
        assertEquals("通话 03:52", first.getText().toString()); // newest first: 232 s talked

        list.setSelection(9);
        // Idling 100 ms lets the selection settle, so the list sits at its end before the pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull(pullView, -200);
        // The next page adds the 2 remaining calls, for 12.
        await(() -> list.getAdapter().getCount() == 12);

        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull(pullView, 200);
        // Refreshing reloads only the first page, so the count falls back to 10.
        await(() -> list.getAdapter().getCount() == 10);

        TestSupport.signIn(rule.server, "teacher01", "teacher123");
        PreferencesUtils.putString(app, "login_name", "teacher01");
        RTCCallListActivity none = open(RTCCallListActivity.class, new Intent(app, RTCCallListActivity.class));
        // An account with no calls shows the no-data view and hides the list.
        await(() -> none.findViewById(com.obteria.macyandlarry.R.id.ll_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(com.obteria.macyandlarry.R.id.call_list).getVisibility());

        // a history on one screen: pulling up finds nothing more and ends, so a later pull-down shows a new call
        new Caller(rule.server.wsUrl(), "teacher01"); // online, so that calls reach the teacher
        Caller student = new Caller(rule.server.wsUrl(), "student01");
        // Each unanswered call leaves one record in the teacher's history.
        unansweredCall(student, "teacher01");
        RTCCallListActivity one = open(RTCCallListActivity.class, new Intent(app, RTCCallListActivity.class));
        View onePull = one.findViewById(com.obteria.macyandlarry.R.id.call_list);
        ListView oneList = ((com.handmark.pulltorefresh.library.PullToRefreshListView) onePull).getRefreshableView();
        await(() -> oneList.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Pulling up on a single-entry history finds no more pages. Because that load ends, the
        // pull-down after a second call can refresh and show 2.
        pull(onePull, -200);
        unansweredCall(student, "teacher01");
        pull(onePull, 200);
        await(() -> oneList.getAdapter().getCount() == 2);
    }

    /** A refresh that cannot reach the server ends, and the next page still follows the calls shown. */
    @Test
    public void failedRefreshEndsAndPagingGoesOn() throws Exception {
        signIn();
        RTCCallListActivity screen = open(RTCCallListActivity.class, new Intent(app, RTCCallListActivity.class));
        com.handmark.pulltorefresh.library.PullToRefreshListView pullView = screen.findViewById(com.obteria.macyandlarry.R.id.call_list);
        ListView list = pullView.getRefreshableView();
        await(() -> list.getAdapter().getCount() == 10);
        String api = Init.SERVICEIP;
        // Port 9 on the local host has no server, so the refresh request fails.
        Init.SERVICEIP = "http://127.0.0.1:9"; // nothing answers there
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull(pullView, 200);
        // The failed refresh must still end its refreshing state.
        await(() -> !pullView.isRefreshing());
        Init.SERVICEIP = api;
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull(pullView, -200);
        // With the address restored, loading more after the 10 still shown gives the same 12 as
        // before.
        await(() -> list.getAdapter().getCount() == 12);
    }

    /** The student calls the account and hangs up unanswered; returns once the server has kept the record. */
    private static void unansweredCall(Caller student, String called) throws Exception {
        student.send("calling", new JSONObject().fluentPut("called", called));
        // The response to the call gives the group the hang-up must name.
        String group = student.next("response").getString("group_id");
        student.send("hangup", new JSONObject().fluentPut("group_id", group));
        // Replies come back in order, so waiting for the reply to this login shows the hangup
        // before it was handled and its record kept.
        student.send("user_login", new JSONObject().fluentPut("parent_account", "student01")); // answered after the hangup
        student.next("response");
    }

    /** Xiaomi keeps its registration id and a tapped call; the tap opens the app, whose login opens the call. */
    @Test
    public void pushReceiversKeepIdsAndATapOpensTheCall() throws Exception {
        // With no user, a new token is stored but no signalling starts.
        ProcessUtil.updateUser(app, null);
        EMUIHmsMessageServiceImpl hms = Robolectric.buildService(EMUIHmsMessageServiceImpl.class).create().get();
        hms.onNewToken("hms-token-0"); // nobody signed in: kept, no signalling
        assertEquals("hms-token-0", PreferencesUtils.getString(app, "push_reg_id"));
        assertNull(shadowOf(app).getNextStartedService());

        MIUIMessageReceiver mi = new MIUIMessageReceiver();
        MiPushCommandMessage result = new MiPushCommandMessage();
        result.setCommand("register");
        result.setCommandArguments(Collections.singletonList("xm-reg-1"));
        // A non-zero result code is a failed registration, and the id from the token stays.
        result.setResultCode(70000001L); // failed: the id kept stays
        mi.onReceiveRegisterResult(app, result);
        assertEquals("hms-token-0", PreferencesUtils.getString(app, "push_reg_id"));
        result.setResultCode(0L);
        mi.onReceiveRegisterResult(app, result);
        // Both push providers write the same preference, so the last successful one wins.
        assertEquals("xm-reg-1", PreferencesUtils.getString(app, "push_reg_id"));

        MiPushMessage tapped = new MiPushMessage();
        // The tapped notice carries the call as JSON under intent_uri. The receiver opens home
        // with reason "bypush" and the called account.
        tapped.setExtra(Collections.singletonMap("intent_uri", "{\"calling\":\"student01\",\"called\":\"parent01\","
                + "\"group_id\":\"g7\",\"room_id\":\"800007\",\"name\":\"李小明\",\"current_direction\":\"1\",\"calling_type\":0}"));
        mi.onNotificationMessageClicked(app, tapped);
        Intent main = awaitStarted(app);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("bypush", main.getStringExtra("reason"));
        assertEquals("parent01", main.getStringExtra("called"));
        // The start comes from a receiver, not an activity, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        signIn();
        // Once the signalling has logged in, home opens the tapped call with its room and type.
        openHome(main);
        Intent call = awaitStarted(app);
        assertEquals(CalledRTCActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("800007", call.getStringExtra("room_id"));
        assertEquals(0, call.getIntExtra("calling_type", -1));

        // The vivo receiver must be declared for the push client's action in this package.
        List<ResolveInfo> vivo = app.getPackageManager().queryBroadcastReceivers(
                new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(app.getPackageName()), 0);
        assertEquals(VIVOPushMessageReceiverImpl.class.getName(), vivo.get(0).activityInfo.name);
    }

    /** A tapped Xiaomi notice that carries no call still opens the app. */
    @Test
    public void xiaomiTapWithoutACallOpensTheApp() throws Exception {
        // An empty message has no intent_uri, yet home still opens with reason "bypush".
        new MIUIMessageReceiver().onNotificationMessageClicked(app, new MiPushMessage());
        Intent main = awaitStarted(app);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("bypush", main.getStringExtra("reason"));
    }
}
