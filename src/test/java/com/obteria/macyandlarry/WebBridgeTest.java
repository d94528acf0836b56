/*
 * Drives the WebJsBridge object that the public web screen registers on its WebView by calling its
 * methods directly, then checks what follows: dialogs, toasts, started intents, stored
 * preferences, bus events and the scripts loaded into the page. Before each test the rule's server
 * marks the account paid and signs it in, so the bridge sees a cached login and its ut. Screens
 * open through TestSupport, and the bridge is read back from the shadow WebView by its interface
 * name. Network answers and worker results arrive on the main looper, so await pumps that looper
 * until a condition holds. WebScreensTest imports the static helpers statically, so their
 * signatures matter beyond this class.
 */
package com.obteria.macyandlarry;

import static com.obteria.macyandlarry.TestSupport.controller;
import static com.obteria.macyandlarry.TestSupport.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.os.*;
import android.view.View;
import android.webkit.*;

import com.obteria.macyandlarry.activity.*;
import com.obteria.macyandlarry.activity.qrcode.QrFinderResultActivity;
import com.obteria.macyandlarry.business.AppConfig;
import com.obteria.macyandlarry.business.event.*;
import com.obteria.macyandlarry.business.url.AboutHelper;
import com.obteria.macyandlarry.util.*;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.webview.WebJsBridge;
import com.obteria.macyandlarry.widget.LoadingDialog;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/**
 * What the page's JS object "UXinJSInterface" (WebJsBridge) does in the public web screen. Its static helpers serve
 * WebScreensTest and WebAudioTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    /**
     * Local test server; setUp reads its address into base, and every page address is built from
     * it.
     */
    @Rule
    public TestSupport.Server rule = new TestSupport.Server();

    private final Context app = RuntimeEnvironment.getApplication();
    private String base;

    /** Events posted on the bus. */
    public static class Events {
        /**
         * Kept in arrival order, and tests index into it, so the order of the posts under test
         * matters.
         */
        final List<Object> got = new ArrayList<>();

        /**
         * EventBus calls onEvent methods by parameter type, and an Object parameter matches every
         * posted event, Strings included.
         */
        public void onEvent(Object event) {
            got.add(event);
        }
    }

    /** teacher01 (paid) signed in, with the SSO login the web pages get as cookies; returns its ut. */
    static String signIn(TestSupport.Server rule) throws Exception {
        // Marked paid before signing in, so the account's state is in place for the sign-in and
        // the SSO refresh that follow.
        rule.server.markPaid("teacher01");
        TestSupport.signIn(rule.server, "teacher01", "teacher123");
        // Points the app's service address at the test server, which getDomainInfo later reports
        // as api_url.
        Init.SERVICEIP = rule.server.url();
        // Clearing the cache first makes the await below wait for a fresh answer instead of
        // passing on one left by an earlier test.
        CacheManager.setAuthorInfo(null);
        // Both callbacks are empty; completion is detected by polling the cache instead.
        new AboutHelper(RuntimeEnvironment.getApplication()).refreshSsoInfo(info -> { }, error -> { });
        await(() -> CacheManager.getAuthorInfo() != null);
        // Drops the cookies set so far, so the cookie checks in WebScreensTest see only what each
        // screen sets itself.
        CookieManager.getInstance().removeAllCookies(null);
        return CacheManager.getAuthorInfo().getUt();
    }

    @Before
    public void setUp() throws Exception {
        base = rule.server.url();
        signIn(rule);
    }

    /** Runs the main looper task by task (Volley and worker results land there) until done, for at most ~10 s. */
    static void await(Callable<Boolean> done) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Checks done before every step. At most 5000 steps, each running one queued task or
        // sleeping 2 ms when idle, so idle waiting stops at about 5000 × 2 ms = 10 s.
        for (int i = 0; i < 5000 && !done.call(); i++) {
            if (looper.isIdle()) {
                Thread.sleep(2);
            } else {
                looper.runOneTask();
            }
        }
        // Checked once more after the loop, so a condition that turns true on the last step still
        // passes.
        assertTrue("timed out", done.call());
    }

    private UXinPublicWebActivity open(String path) {
        return TestSupport.open(UXinPublicWebActivity.class, new Intent().putExtra("url", base + path).putExtra("mType", 4121));
    }

    /** The screen's system WebView (an X5 view runs on one under Robolectric). */
    static WebView web(Activity a) {
        // MallCenterActivity keeps its web view under pb_webview; every other screen here uses
        // webview_layout.
        return web(a, a instanceof MallCenterActivity ? R.id.pb_webview : R.id.webview_layout);
    }

    static WebView web(Activity a, int id) {
        View v = a.findViewById(id);
        // Any view that is not a system WebView is cast to the X5 view and its inner view is
        // returned; any other view type fails with ClassCastException.
        return v instanceof WebView ? (WebView) v : (WebView) ((com.tencent.smtt.sdk.WebView) v).getView();
    }

    /** What the screen last loaded: the page, or the script it ran in the page. */
    static String js(Activity a) {
        // Each loadUrl replaces the last value, so after a javascript: call this returns the
        // script, not the page address.
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    static WebJsBridge bridge(Activity a) {
        return bridge(a, a instanceof MallCenterActivity ? R.id.pb_webview : R.id.webview_layout);
    }

    static WebJsBridge bridge(Activity a, int webId) {
        // Returns whatever object the screen passed to addJavascriptInterface under this name.
        return (WebJsBridge) shadowOf(web(a, webId)).getJavascriptInterface("UXinJSInterface");
    }

    /** The address of the public web page the screen opened. */
    static String opened(Activity a) {
        // Reads the url extra of the next UXinPublicWebActivity intent that the screen started, as
        // TestSupport.next returns it.
        return next(a, UXinPublicWebActivity.class).getStringExtra("url");
    }

    /** A small JPEG, as the crop screen leaves one. */
    static File photo(File dir) throws Exception {
        File photo = new File(dir, "crop.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 × 30 bitmap written as a JPEG at quality 90.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    @Test
    public void bridgeShowsProgressAndAlertsAndClosesPages() throws Exception {
        // Two screens, so the second can be popped on its own while the first stays for
        // popToRootController.
        UXinPublicWebActivity first = open("/page/1"), second = open("/page/2");
        WebJsBridge js = bridge(second);
        js.showProgress();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        js.hideProgress();
        // The loading dialog shown here must be closed by hideAlert: the latest dialog is asserted
        // as no longer showing.
        js.showProgress("提交中");
        js.hideAlert();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The title key is spelled "titile", as the bridge reads it.
        js.showAlertWithJson("{\"titile\":\"提交作业\",\"content\":\"确定提交吗？\",\"buttonList\":[{\"btnTitle\":\"取消\"},"
                + "{\"btnTitle\":\"好\"}]}");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提交作业 确定提交吗？", shadowOf(alert).getTitle() + " " + shadowOf(alert).getMessage());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Lets the dismissal started by the click run before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(alert.isShowing());
        // Drops the cached login and shows the service_invalid alert.
        js.AuthenticTimeout();
        assertNull(CacheManager.getAuthorInfo());
        assertEquals(app.getString(R.string.service_invalid), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        js.popTheController();
        assertTrue(second.isFinishing());
        // Finishes the calling screen and opens the home page built from base plus the
        // url_page_service_home string.
        bridge(first).popToRootController();
        assertTrue(first.isFinishing());
        assertEquals(base + app.getString(R.string.url_page_service_home), opened(first));
        UXinPublicWebActivity third = open("/page/3"), fourth = open("/page/4");
        // Finishes both open screens, including the third, which did not make the call.
        bridge(fourth).closeAllWebView();
        assertTrue(third.isFinishing() && fourth.isFinishing());
    }

    @Test
    public void bridgeOpensPages() throws Exception {
        // Built with a controller rather than opened, so the test can pause and resume it later.
        ActivityController<UXinPublicWebActivity> c = controller(UXinPublicWebActivity.class, new Intent()
                .putExtra("url", base + "/page/1"));
        UXinPublicWebActivity a = c.get();
        WebJsBridge js = bridge(a);
        js.openNewWebPage("成绩", base + "/page/score");
        Intent page = next(a, UXinPublicWebActivity.class);
        assertEquals(Arrays.asList("成绩", base + "/page/score", 4121, true), Arrays.asList(page.getStringExtra("title"),
                page.getStringExtra("url"), page.getIntExtra("mType", 0), page.getBooleanExtra("webTitle", false)));
        // The list form starts a screen with mType 4132 that carries the tab titles array.
        js.openNewWebPageList(new String[]{"语文"}, "[{\"title\":\"A\",\"url\":\"/a\"}]", "{\"title\":\"更多\"}", "学习");
        page = next(a, UXinPublicWebActivity.class);
        assertEquals(4132, page.getIntExtra("mType", 0));
        assertArrayEquals(new String[]{"语文"}, page.getStringArrayExtra("pageTitles"));
        js.openSSoController(base + "/sso/page");
        assertEquals(4104, next(a, UXinPublicWebActivity.class).getIntExtra("mType", 0));
        js.openProgressController(base + "/page/p");
        assertEquals(base + "/page/p", opened(a));
        String params = "{\"title\":\"报名\",\"url\":\"" + base + "/page/sign\",\"isNeedReloadThisPage\":\"1\"}";
        // isNeedReloadThisPage "1" makes the calling page reload once when it resumes, as checked
        // after the pause and resume.
        js.openNewProgressControllerFromJson(params);
        assertEquals(params, next(a, UXinPublicWebActivity.class).getStringExtra("params_json"));
        c.pause().resume();
        assertEquals(1, shadowOf(web(a)).getReloadInvocations());
        // The stored tip is shown as a toast when onAppItemClick gets an empty address; a
        // non-empty address is opened instead.
        js.getAppClickTip("敬请期待");
        js.onAppItemClick("");
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        js.onAppItemClick(base + "/app/1");
        assertEquals(base + "/app/1", opened(a));
        js.showPicFromHtml("<img src=\"/files/p.png\">");
        // The image dialog appears only after work posted to the main looper runs.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        js.downLoadWithRcodeList("[{\"url\":\"" + base + "/files/lesson1.mp3\"}]");
        // The toast names the file taken from the last segment of the download address.
        assertEquals("开始下载：lesson1.mp3", ShadowToast.getTextOfLatestToast());
        // Finishes this screen and opens the given address as a new root.
        js.exchangeRootUrl(base + "/page/root");
        assertTrue(a.isFinishing());
        assertEquals(base + "/page/root", opened(a));
    }

    @Test
    public void aPageOpensASyncLearnPageThatTheNextOneReplaces() throws Exception {
        UXinPublicWebActivity page = open("/page/1");
        // From a public page the call opens a SyncLearnActivity without closing the caller.
        bridge(page).openCustomerWebPage("[{\"url\":\"" + base + "/page/learn1\"}]");
        assertFalse(page.isFinishing());
        // Opening the started intent creates the screen, so its web view and bridge exist.
        SyncLearnActivity learn = TestSupport.open(SyncLearnActivity.class, next(page, SyncLearnActivity.class));
        assertEquals(base + "/page/learn1", js(learn));
        // Called from a SyncLearnActivity, the same call finishes that screen, so the new one
        // replaces it.
        bridge(learn).openCustomerWebPage("[{\"url\":\"" + base + "/page/learn2\"}]");
        assertTrue(learn.isFinishing());
        SyncLearnActivity replaced = TestSupport.open(SyncLearnActivity.class, next(learn, SyncLearnActivity.class));
        assertEquals(base + "/page/learn2", js(replaced));
        bridge(replaced).popTheController();
        assertTrue(replaced.isFinishing());
    }

    @Test
    public void bridgeAnswersUserDomainCookiesAndApps() throws Exception {
        WebJsBridge js = bridge(open("/page/1"));
        JSONObject user = new JSONObject(js.getUserInfo());
        assertEquals("teacher01", user.getString("register_name"));
        // api_url equals base because signIn set the service address to the test server.
        assertEquals(base, new JSONObject(js.getDomainInfo()).getString("api_url"));
        assertEquals(CacheManager.getAuthorInfo().getUt(), js.getCookieValue("ut"));
        assertEquals("android", js.getCookieValue("deviceType"));
        // getAdInfo hands back the stored preference string unchanged.
        PreferencesUtils.putString(app, AppConfig.getInstance().getAdInfoKey(), "{\"ad\":\"春季招生\"}");
        assertEquals("{\"ad\":\"春季招生\"}", js.getAdInfo());
        assertEquals("0", js.getAppUnReadNum());
        // 1 for an installed package (the app itself), 0 otherwise.
        assertEquals(0, js.checkAppInstalled("com.tencent.mm"));
        assertEquals(1, js.checkAppInstalled(app.getPackageName()));
    }

    @Test
    public void bridgeCropsPhotosAndScansCodes() throws Exception {
        UXinPublicWebActivity a = open("/page/1");
        WebJsBridge js = bridge(a);
        js.selectPhoto("avatar");
        // Photo selection goes through ExitFromSettings, started for a result.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ExitFromSettings.class.getName(), crop.getComponent().getClassName());
        File photo = photo(Environment.getExternalStorageDirectory());
        // The crop result names the picture file under the filename extra; the page call is built
        // from that file off the main thread, hence the await.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("filename", photo.getPath()));
        // the picture comes back as a base64 data URI, its punctuation \\u-escaped for the script
        await(() -> js(a).startsWith("javascript:usePhoto('avatar','data\\u003aimage/jpeg\\u003bbase64\\u002c"));

        // With 1 the scan result goes back to the page as a vcom_rcode_result call; with 0 it
        // opens QrFinderResultActivity.
        js.scanRcodeImage(1);
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "CLASS-42"));
        assertEquals("javascript:vcom_rcode_result(\"CLASS-42\")", js(a));
        js.scanRcodeImage(0);
        scan = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "CLASS-43"));
        assertEquals("CLASS-43", next(a, QrFinderResultActivity.class).getStringExtra("result"));
    }

    /** The page calls the bridge on its own thread, as a WebView does: the alert still shows. */
    @Test
    public void alertFromThePageThreadShows() throws Exception {
        WebJsBridge js = bridge(open("/page/1"));
        Thread page = new Thread(() -> js.showAlertWithJson("{\"titile\":\"提交作业\",\"buttonList\":[{\"btnTitle\":\"好\"}]}"));
        page.start();
        // join makes sure the page thread's call has returned; anything it posted to the main
        // looper then runs in the idle below.
        page.join();
        ShadowLooper.idleMainLooper();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert != null && alert.isShowing());
        assertEquals("提交作业", shadowOf(alert).getTitle());
    }

    @Test
    public void bridgeMarksWorkDonePostsEventsAndPays() throws Exception {
        UXinPublicWebActivity batch = open("/work/1");
        // Completion waits for the server's answer, so the test waits for the screen to finish.
        bridge(batch).setOnlinWorkHaveFinished("t7");
        await(batch::isFinishing);
        UXinPublicWebActivity sync = open("/work/2");
        bridge(sync).setUXinWorkFinished(21, "t8");
        await(sync::isFinishing);
        // Each finished task id gets work_finish_<id> set to 1 and is stored under
        // batch_list_finished or submit_list_finished, depending on which call finished it.
        assertEquals(Arrays.asList(1, 1, "t7", "t8"), Arrays.asList(PreferencesUtils.getInt(app, "work_finish_t7", 0),
                PreferencesUtils.getInt(app, "work_finish_t8", 0), PreferencesUtils.getString(app, "batch_list_finished", ""),
                PreferencesUtils.getString(app, "submit_list_finished", "")));

        Events events = new Events();
        // Registered only around these three calls, so got holds exactly their events, in order.
        EventBus.getDefault().register(events);
        WebJsBridge js = bridge(open("/page/1"));
        js.resetContactsAndUt();
        js.popToIndexController("MainActivity");
        UXinPublicWebActivity login = open("/wx/bind");
        bridge(login).wxLogin("teacher01", "token-1");
        EventBus.getDefault().unregister(events);
        assertTrue(login.isFinishing() && events.got.get(0) instanceof ResetContactsEvent);
        assertEquals("MainActivity", events.got.get(1));
        assertEquals("token-1", ((WxLoginEvent) events.got.get(2)).token);

        // Alipay's stand-in answers "not paid": the pay-failed page; the chapter choice goes back to the caller
        UXinPublicWebActivity pay = open("/pay/1");
        bridge(pay).toalipay("order=1", base + "/pay/ok");
        ShadowLooper.idleMainLooper();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // On failure the screen loads this fixed error page address.
        assertEquals("http://pay.payment.example/phonepay/errors.jsp", js(pay));
        bridge(pay).setCurrentEduChapter("CF2BB97E");
        // The chapter string goes back to the caller as result code 5 with the chapterJson extra.
        assertEquals(5, shadowOf(pay).getResultCode());
        assertEquals("CF2BB97E", shadowOf(pay).getResultIntent().getStringExtra("chapterJson"));
    }
}
