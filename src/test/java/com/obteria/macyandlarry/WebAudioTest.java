/*
 * Drives the web page's audio features under Robolectric and checks what the page and the test
 * server receive. Each web test opens the public web activity on the audio page and takes the
 * bridge registered as the speech JavaScript interface. It then calls that bridge or clicks its
 * popups, and asserts on the last script sent to the page (js), on toasts, on MediaPlayer shadow
 * states and on uploaded server files. setUp must run first because it routes the app to the test
 * server, signs in, mounts storage and starts collecting every MediaPlayer created. The last two
 * tests cover the foreground audio service's state broadcasts and the scoring result parser.
 */
package com.obteria.macyandlarry;

import static org.junit.Assert.*;
import static com.obteria.macyandlarry.TestSupport.open;
import static com.obteria.macyandlarry.WebBridgeTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.media.*;
import android.os.*;
import android.view.View;
import android.widget.*;

import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.config.AppConfig;
import com.obteria.macyandlarry.service.AudioPlayService;
import com.obteria.macyandlarry.util.*;
import com.obteria.macyandlarry.util.evaluate.*;
import com.obteria.macyandlarry.webview.WebAudioBridge;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

/** The pages' audio: playing, caching, recording and uploading (WebAudioBridge), the record view, the audio service. */
@RunWith(RobolectricTestRunner.class)
public class WebAudioTest {

    /**
     * Serves the page, audio files, sign-in and uploads; its url() becomes the app's service
     * address in setUp.
     */
    @Rule
    public TestSupport.Server rule = new TestSupport.Server();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds every MediaPlayer in creation order, so helpers can find the newest one; this list
     * type allows adds from other threads while a test reads it.
     */
    private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    private String base;

    @Before
    public void setUp() {
        base = rule.server.url();
        TestSupport.signIn(rule.server, "teacher01", "teacher123");
        Init.SERVICEIP = base;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConfig.basePath = Environment.getExternalStorageDirectory().getPath();
        // Gives every media source a 3000 ms duration and no preparation delay, so a track
        // finishes within any idle of more than 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private UXinPublicWebActivity page() {
        return open(UXinPublicWebActivity.class, new Intent().putExtra("url", base + "/page/audio"));
    }

    private static WebAudioBridge speech(Activity a) {
        return (WebAudioBridge) shadowOf(web(a)).getJavascriptInterface("UXinJSInterfaceSpeech");
    }

    /** The player that last started playing the source. */
    private MediaPlayer playing(String source) throws Exception {
        // Only the newest player is checked, so an older player still on the same source does not
        // satisfy the wait.
        await(() -> !players.isEmpty() && shadowOf(last()).getState() == State.STARTED
                && DataSource.toDataSource(source).equals(shadowOf(last()).getDataSource()));
        return last();
    }

    private MediaPlayer last() {
        return players.get(players.size() - 1);
    }

    /** The file the microphone is recording into, given 3 s of sound (Robolectric's recorder writes nothing). */
    private static File recording(byte[] sound) throws Exception {
        // Idling 600 ms lets the recorder create its file; the last entry of the audio folder
        // listing is taken as the current take.
        idle(600);
        List<File> files = FileUtil.listFile(FileUtil.getAudioFilePathByName(""));
        File file = files.get(files.size() - 1);
        Files.write(file.toPath(), sound);
        // Registers a 3000 ms duration for the file, so anything the app reads through the
        // metadata retriever sees a 3 s take.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        return file;
    }

    /**
     * Returns the content of the most recently shown popup; each click that opens a new popup
     * changes what this returns.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void pagePlaysPausesResumesAndStopsAudio() throws Exception {
        UXinPublicWebActivity a = page();
        WebAudioBridge speech = speech(a);
        speech.playAudio(base + "/files/lesson1.mp3");
        MediaPlayer player = playing(base + "/files/lesson1.mp3");
        speech.pauseAudio();
        assertEquals(State.PAUSED, shadowOf(player).getState());
        // While paused, 5 s of idle sends no script, so js still returns the page address.
        idle(5000);
        assertEquals(base + "/page/audio", js(a));
        speech.resumeAudio();
        // After resuming, the 3000 ms track ends within the 5000 ms idle and the page is told
        // status '0'.
        idle(5000);
        assertEquals("javascript:onAudioPlayStatus('0')", js(a));

        // a recorded file is played by its name; stopping ends it without a report
        File recorded = FileUtil.createFile("/unxin/audio/", "take1.amr");
        // A bare file name is resolved to the recordings folder where createFile put take1.amr.
        speech.playAudio("take1.amr");
        player = playing(recorded.getPath());
        speech.stopAudio();
        assertEquals(State.END, shadowOf(player).getState());
        speech.playAudio("");
        // An empty source shows a toast and creates no player.
        assertEquals("播放内容为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageCachesAudioAndPlaysFromATime() throws Exception {
        UXinPublicWebActivity a = page();
        WebAudioBridge speech = speech(a);
        String url = base + "/files/lesson2.mp3";
        // The cache path is derived from the URL; its 4000 ms metadata is what produces the 4 in
        // AudioHavePlayAtTime(4), not the player's 3000 ms.
        String cached = FileUtil.getWebAudioByUrl(url);
        ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        speech.playAudioAtTime(url, "2");
        await(() -> "javascript:AudioHavePlayAtTime(4)".equals(js(a)));
        assertArrayEquals(rule.server.file("lesson2.mp3"), Files.readAllBytes(new File(cached).toPath()));
        // Starting at "2" seconds puts the player at 2 × 1000 = 2000 ms.
        assertEquals(2000, playing(cached).getCurrentPosition());

        // A JSON array of URLs is downloaded into the cache and reported with status '0'.
        speech.cacheAudioFiles("[\"" + base + "/files/lesson1.mp3\"]");
        await(() -> "javascript:onCacheAudioStatus('0')".equals(js(a)));
        assertTrue(FileUtil.checkWebAudioByUrl(base + "/files/lesson1.mp3"));
        // A bare URL for a file the server does not hold is reported with status '-1'.
        speech.cacheAudioFiles(base + "/files/none.mp3");
        await(() -> "javascript:onCacheAudioStatus('-1')".equals(js(a)));
        // After downloading, the file is played from its cache path rather than from the URL.
        speech.DownLoadAudioFile("lesson1", base + "/files/lesson1.mp3");
        playing(FileUtil.getWebAudioByUrl(base + "/files/lesson1.mp3"));
    }

    @Test
    public void pageRecordsPausesResetsAndUploadsVoice() throws Exception {
        UXinPublicWebActivity a = page();
        WebAudioBridge speech = speech(a);
        // The area code passed here comes back on the upload address as ?area=110100.
        speech.startRecordVoiceWithUxinFileMan("110100");
        View view = popup();
        view.findViewById(R.id.ib_voice_record).performClick();
        assertEquals("javascript:onRecordStatus('1')", js(a));
        // The bytes begin with the AMR file header, so the uploaded copy can be compared byte for
        // byte.
        byte[] sound = "#!AMR\nvoice-1".getBytes();
        File take = recording(sound);
        // Pausing the recording exposes the take's file name and passes it to the page through
        // getRecordPath.
        speech.pauseAudioRecord();
        idle(100);
        assertEquals(take.getName(), speech.getRecordName());
        assertEquals("javascript:getRecordPath('" + take.getName() + "')", js(a));

        // "send" uploads it to the user's upload service (HWApi) and hands the page its address
        view.findViewById(R.id.tv_voice_send).performClick();
        await(() -> js(a).endsWith("?area=110100')"));
        // Removes the server prefix and the area query, which leaves the stored file name to look
        // up on the server.
        String stored = js(a).replaceAll("javascript:getVoicePath\\('" + base + "/files/(.*)\\?area=110100'\\)", "$1");
        assertArrayEquals(sound, rule.server.file(stored));

        // a new take is dropped by reset; the page uploads a named recording to its own server
        speech.startRecordWithCustomerServer(base + "/upload/file");
        popup().findViewById(R.id.ib_voice_record).performClick();
        File second = recording("#!AMR\nvoice-2".getBytes());
        speech.pauseAudioRecord();
        idle(100);
        assertEquals(second.getName(), speech.getRecordName());
        // Reset drops the second take, so the record name becomes empty, while the first take can
        // still be uploaded by name.
        speech.recordReset();
        assertEquals("", speech.getRecordName());
        speech.uploadAudioRecord(take.getName());
        // The custom server upload reports a plain file address with no area query.
        await(() -> js(a).startsWith("javascript:getVoicePath('" + base + "/files/") && !js(a).contains("area"));
        // Removes the getVoicePath(' prefix and the closing ') (2 characters), which leaves the
        // URL.
        String url = js(a).substring("javascript:getVoicePath('".length(), js(a).length() - 2);
        assertArrayEquals(sound, rule.server.file(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void recordViewPlaysRecordsUploadsAndScores() throws Exception {
        UXinPublicWebActivity a = page();
        WebAudioBridge speech = speech(a);
        // Type 1 opens the player and record view for the lesson, with the rank page behind its
        // list button.
        speech.openAudioView(1, base + "/files/lesson1.mp3", 1, base + "/page/rank", 300);
        View main = popup();
        main.findViewById(R.id.ib_play_action).performClick();
        playing(base + "/files/lesson1.mp3");
        main.findViewById(R.id.ib_list_action).performClick();
        // The list button opens a new web activity on the rank URL given to openAudioView.
        assertEquals(base + "/page/rank", shadowOf(a).getNextStartedActivity().getStringExtra("url"));

        // record → read aloud → record, stop, confirm, upload: the page gets the uploaded file
        main.findViewById(R.id.ib_record_action).performClick();
        // Choosing read-aloud from the type picker tells the page blurToggle('2', '2') before the
        // recording popup opens.
        popup().findViewById(R.id.tv_langdu_action).performClick();
        assertEquals("javascript:blurToggle('2', '2')", js(a));
        View record = popup();
        record.findViewById(R.id.ib_record_action).performClick();
        recording("#!AMR\nread-aloud".getBytes());
        Thread.sleep(2000); // the record button takes one click in 2 s (wall clock)
        record.findViewById(R.id.ib_record_action).performClick();
        idle(100);
        record.findViewById(R.id.ib_record_confirm).performClick();
        // Confirming opens an upload popup; its upload reports the file address and '1' to the
        // page.
        popup().findViewById(R.id.btn_upload_action).performClick();
        await(() -> js(a).startsWith("javascript:getVoicePath("));
        // Keeps only the quoted address from getVoicePath('…', '1').
        String url = js(a).replaceAll("javascript:getVoicePath\\('(.*)', '1'\\)", "$1");
        assertArrayEquals("#!AMR\nread-aloud".getBytes(), rule.server.file(url.substring(url.lastIndexOf('/') + 1)));

        // the score view shows the page's score
        speech.openAudioView(2, base + "/files/lesson1.mp3", 0, "", 0);
        PopupWindow score = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        speech.sendScoreResult(92.5f);
        // 92.5 is shown as 92, so the fraction is dropped rather than rounded up.
        assertEquals("92", ((TextView) score.getContentView().findViewById(R.id.tv_score_content)).getText().toString());
        speech.hideVoiceView(2);
        assertFalse(score.isShowing());
    }

    /** Leaving the page while the record type picker is open leaves no popup on screen. */
    @Test
    public void releaseWithTheTypePickerOpenLeavesNoPopup() {
        WebAudioBridge speech = speech(page());
        speech.openAudioView(1, base + "/files/lesson1.mp3", 1, base + "/page/rank", 300);
        popup().findViewById(R.id.ib_record_action).performClick();
        // Idling the main looper after release runs any queued dismissals before the check.
        speech.release();
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void pageSharesThroughThePopup() {
        UXinPublicWebActivity a = page();
        // An empty picture argument only shows the share error toast.
        speech(a).shareWebPic("");
        assertEquals(app.getString(R.string.js_errorinfo_share), ShadowToast.getTextOfLatestToast());
        speech(a).webShare("春游", "周五出发", base + "/page/trip", base + "/files/trip.png");
        popup().findViewById(R.id.tv_share_send).performClick();
        // Send starts a chooser; the wrapped ACTION_SEND intent is read from its EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text joins the description, the page address and the picture address with
        // newlines.
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "春游", "周五出发\n" + base + "/page/trip\n" + base + "/files/trip.png"),
                Arrays.asList(send.getAction(), send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_TEXT)));
    }

    @Test
    public void audioServicePlaysFollowsButtonsAndReports() throws Exception {
        page();
        List<Intent> states = new ArrayList<>();
        // Collects the service's state broadcasts in order; index 0 is the report for the first
        // item.
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { states.add(intent); }
        }, new IntentFilter("com.obteria.macyandlarry.notify_audio_play_state"));
        String one = base + "/files/lesson1.mp3";
        ServiceController<AudioPlayService> service = Robolectric.buildService(AudioPlayService.class,
                new Intent().putExtra("id", "1").putExtra("url", one).putExtra("encontent", "Lesson one")).create();
        AudioPlayService s = service.startCommand(0, 1).get();
        // Starting the service puts it in the foreground with notification id 110.
        assertEquals(110, shadowOf(s).getLastForegroundNotificationId());
        playing(one);
        idle(5000);
        assertEquals(0, states.get(0).getIntExtra("code", -1));
        assertTrue(states.get(0).getStringExtra("currentJson").contains("Lesson one"));

        // Each button broadcast adds one state report, pause → 103, play → 104, last → 101, next →
        // 102, found at index i + 1 because index 0 is taken.
        int[] codes = {103, 104, 101, 102};
        String[] buttons = {"pause", "play", "last", "next"};
        for (int i = 0; i < buttons.length; i++) {
            app.sendBroadcast(new Intent("FLAG_UPDATE_CURRENT").putExtra("status", buttons[i]));
            idle(10);
            assertEquals(codes[i], states.get(i + 1).getIntExtra("code", -1));
        }

        // with the screen off a finished item goes on to the next of the loaded playlist
        app.sendBroadcast(new Intent("FLAG_UPDATE_LIST").putExtra("musicArrJson", "[{\"texts\":["
                + "{\"id\":\"1\",\"encontent\":\"Lesson one\",\"url\":\"" + one + "\",\"chapterid\":\"c1\"},"
                + "{\"id\":\"2\",\"encontent\":\"Lesson two\",\"url\":\"" + base + "/files/lesson2.mp3\",\"chapterid\":\"c1\"}]}]"));
        idle(10);
        // With the screen reported off, a finished item moves on to the next entry of the playlist
        // loaded just before.
        shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(false);
        service.withIntent(new Intent().putExtra("id", "1").putExtra("url", one).putExtra("encontent", "Lesson one"))
                .startCommand(0, 2);
        playing(one);
        // Lesson one's 3000 ms ends within this 5000 ms idle, so the next player is on lesson two.
        idle(5000);
        playing(base + "/files/lesson2.mp3");
        // A start command carrying stop ends the current player.
        service.withIntent(new Intent().putExtra("stop", true)).startCommand(0, 3);
        assertEquals(State.END, shadowOf(last()).getState());
        service.destroy();
    }

    @Test
    public void evaluationResultsAreRead() throws Exception {
        SentenceEntity en = SentenceConfig.resultJson(new JSONObject("{\"result\":{\"overall\":86.5,\"integrity\":90,"
                + "\"accuracy\":80,\"fluency\":{\"overall\":87.6,\"pause\":2,\"speed\":3},\"details\":["
                + "{\"char\":\"play\",\"liaisonscore\":1},{\"char\":\"with\",\"dp_type\":1},"
                + "{\"char\":\"boy.\",\"dp_type\":2,\"toneref\":1,\"tonescore\":1}]}}"));
        // Fluency 87.6 is read as 87, so the parser drops the fraction; speed is read from
        // fluency.speed.
        assertArrayEquals(new double[]{86.5, 90, 80, 87, 3}, new double[]{en.overall, en.integrity, en.accuracy,
                en.fluency, en.speed}, 0);
        // dp_type 1 marks "with" as missing and dp_type 2 marks "boy." as repeated with its period
        // removed; the liaison on "play" gives "play with, ".
        assertEquals(Arrays.asList("with", "boy", "play with, ", 90, 2), Arrays.asList(en.missing, en.repeat,
                en.continuity, en.intonation, en.pause));
        SentenceEntity cn = SentenceConfig.cnResultJson(new JSONObject("{\"result\":{\"overall\":70,\"details\":["
                + "{\"chn_char\":\"你\",\"dp_type\":1,\"toneref\":2,\"tonescore\":3}]}}"));
        // The Chinese parser reads missing characters from chn_char and gives "无" for continuity
        // when no liaison is present.
        assertEquals(Arrays.asList(70.0, "你", "无", 10, 2), Arrays.asList(cn.overall, cn.missing, cn.continuity,
                cn.tonescore, cn.toneref));
        // With no result object, intonation keeps -999.
        assertEquals(-999, SentenceConfig.resultJson(new JSONObject("{}")).intonation);
    }
}
