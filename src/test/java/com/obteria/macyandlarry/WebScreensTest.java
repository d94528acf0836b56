/*
 * Opens each in-app web screen against the test server and checks it from outside: the address and
 * cookies it loads, how its WebViewClient routes links, how it reacts to bus events, activity
 * results and back presses, and what its menus store. Sign-in reuses WebBridgeTest.signIn, and
 * web, js, bridge, opened and await come from that class. link calls the screen's WebViewClient
 * directly, without a real page load. Some tests chain screens, for instance a recommendation list
 * opening a detail screen whose kept items then appear in the favourites list.
 */
package com.obteria.macyandlarry;

import static org.junit.Assert.*;
import static com.obteria.macyandlarry.TestSupport.controller;
import static com.obteria.macyandlarry.TestSupport.next;
import static com.obteria.macyandlarry.TestSupport.open;
import static com.obteria.macyandlarry.TestSupport.text;
import static com.obteria.macyandlarry.WebBridgeTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obteria.macyandlarry.activity.*;
import com.obteria.macyandlarry.activity.base.BaseFragmentActivity;
import com.obteria.macyandlarry.activity.base.BaseWebFragment;
import com.obteria.macyandlarry.activity.messages.ExpertRecommend;
import com.obteria.macyandlarry.activity.x5web.BrowserActivity;
import com.obteria.macyandlarry.business.event.*;
import com.obteria.macyandlarry.database.FavoritesDao;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.Md5Util;
import com.valrivel.common.widget.webview.PBWebView;
import com.valrivel.register.manager.DomainManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

import de.greenrobot.event.EventBus;

/** The in-app web screens: public web page (system and X5 engines), resource site, mall, recommended page, big image. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Rule
    public TestSupport.Server rule = new TestSupport.Server();

    private final Context app = RuntimeEnvironment.getApplication();
    private String base;
    /**
     * The signed-in ut, checked in cookies and used to recompute the mall's signed address.
     */
    private String ut;

    /** A web page inside a fragment: the resource site's layout holds its PBWebView. */
    public static class PageFragment extends BaseWebFragment {
        /**
         * The resource site's layout is reused so the fragment finds a PBWebView under
         * webview_layout.
         */
        protected int getLayoutId() { return R.layout.act_youjiaotongziyuan; }

        /**
         * Hands BaseWebFragment the view it will load pages into and register its bridges on.
         */
        protected PBWebView createWebView(View layout) { return layout.findViewById(R.id.webview_layout); }
    }

    @Before
    public void signIn() throws Exception {
        base = rule.server.url();
        ut = WebBridgeTest.signIn(rule);
    }

    private UXinPublicWebActivity uxin(Intent intent) {
        return open(UXinPublicWebActivity.class, intent);
    }

    private Intent page(String path) {
        return new Intent().putExtra("url", base + path);
    }

    /** WeChat's answer to a share to Moments (channel "1"), as its callback posts it. */
    private static WxShareEvent shared() {
        WxShareEvent event = new WxShareEvent(0, null, null);
        // Channel and param both "1"; the screens pass param back to the page as
        // onWxSharedReq('1').
        event.channel = event.param = "1";
        return event;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static boolean link(Activity a, String url) {
        // true means the screen took the address itself (a new screen, an intent, its own load);
        // false means the view loads it in place.
        return shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), url);
    }

    private String cookies() {
        // The cookie header for base, as the screens set it before loading.
        return CookieManager.getInstance().getCookie(base);
    }

    @Test
    public void publicPageOpensWithLoginCookiesAndPageTitle() {
        UXinPublicWebActivity a = uxin(page("/sso/page").putExtra("mType", 4104).putExtra("webTitle", true));
        assertEquals(base + "/sso/page", js(a));
        // Opening the screen clears the WebView cache.
        assertTrue(shadowOf(web(a)).wasClearCacheCalled());
        for (String cookie : new String[]{"ut=" + ut, "deviceType=android", "buyState=1", "sso_url=" + base}) {
            // The assertion message names the missing cookie.
            assertTrue(cookie, cookies().contains(cookie));
        }
        // With webTitle true, the page's own title replaces the title bar text.
        shadowOf(web(a)).getWebChromeClient().onReceivedTitle(web(a), "作业中心");
        assertEquals("作业中心", text(a, R.id.title));
    }

    @Test
    public void publicPageShowsTabsAndTitleParams() throws Exception {
        String tabs = "[{\"title\":\"通知\",\"url\":\"" + base + "/tab/a\"},{\"title\":\"作业\",\"url\":\"/tab/b\"},"
                + "{\"title\":\"成绩\",\"url\":\"" + base + "/tab/c\",\"isOpen\":\"true\"}]";
        UXinPublicWebActivity a = uxin(new Intent().putExtra("mType", 4132)
                .putExtra("pageTitles", new String[]{"学习", "资源"}).putExtra("tabArray", tabs).putExtra("title", "学习")
                .putExtra("rightItemJson", "{\"title\":\"更多\",\"url\":\"" + base + "/more\"}"));
        // The first tab loads on open, which the test waits for.
        await(() -> (base + "/tab/a").equals(js(a)));
        // The two pageTitles are shown in two title views.
        assertEquals("学习资源", text(a, R.id.title1) + text(a, R.id.title2));
        LinearLayout bar = a.findViewById(R.id.bar);
        // The second tab's relative address "/tab/b" is loaded as base plus the path in the same
        // view.
        bar.getChildAt(1).performClick();
        assertEquals(base + "/tab/b", js(a));
        // The third tab has isOpen "true", so it opens in a new screen.
        bar.getChildAt(2).performClick();
        assertEquals(base + "/tab/c", opened(a));
        click(a, R.id.btn_right);
        assertEquals(base + "/more", opened(a));
        // After a String "0" is posted on the bus, the view is back on the first tab.
        EventBus.getDefault().post("0");
        ShadowLooper.idleMainLooper();
        assertEquals(base + "/tab/a", js(a));

        // params_json supplies the title, the address and a right item whose ItemTitle labels
        // save_btn_right and whose ItemUrl it opens.
        UXinPublicWebActivity p = uxin(new Intent().putExtra("mType", 4121).putExtra(
                "params_json", "{\"title\":\"报名\",\"url\":\"" + base + "/sign\",\"rightItem\":{\"ItemTitle\":\"记录\","
                        + "\"ItemUrl\":\"" + base + "/sign/log\"}}"));
        assertEquals(Arrays.asList("报名", "记录", base + "/sign"), Arrays.asList(text(p, R.id.title),
                text(p, R.id.save_btn_right), js(p)));
        click(p, R.id.save_btn_right);
        assertEquals(base + "/sign/log", opened(p));
    }

    @Test
    public void publicPageRoutesLinks() {
        UXinPublicWebActivity a = uxin(page("/page"));
        // An address on the server loads in the same view, so the client returns false.
        assertFalse(link(a, base + "/page/next"));
        assertEquals(base + "/page/next", js(a));
        // A tel: link is handed to an activity with the same URI as data.
        assertTrue(link(a, "tel:10086"));
        assertEquals(Uri.parse("tel:10086"), shadowOf(a).getNextStartedActivity().getData());
        // This product link starts an activity in the package asserted below instead of loading in
        // the view.
        assertTrue(link(a, "https://item.taobao.com/item.htm?id=7"));
        assertEquals("com.taobao.taobao", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        // The server's 404 page opens in a new public screen and the current one finishes.
        assertTrue(link(a, base + "/common/error_404.jsp"));
        assertEquals(base + "/common/error_404.jsp", opened(a));
        assertTrue(a.isFinishing());

        // With mType 4150 the screen treats pay links differently: the weixin: scheme is started
        // as an intent.
        UXinPublicWebActivity pay = uxin(page("/pay/order").putExtra("mType", 4150));
        assertTrue(link(pay, "weixin://wap/pay?prepayid=9"));
        assertEquals("weixin://wap/pay?prepayid=9", shadowOf(pay).getNextStartedActivity().getDataString());
        assertTrue(link(pay, base + "/pay/confirm"));
        assertEquals(base + "/pay/confirm", js(pay));
        // Pay pages load with this fixed Referer header.
        assertEquals("http://pay.school-portal.example", shadowOf(web(pay)).getLastAdditionalHttpHeaders().get("Referer"));
        // Going to the portal's home address finishes the pay screen.
        assertTrue(link(pay, "http://www.school-portal.example/"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void publicPageFollowsPageEventsResultsAndBack() {
        UXinPublicWebActivity a = uxin(page("/page").putExtra("title", "首页"));
        TitleBarEvent bar = new TitleBarEvent();
        // The event JSON sets the title, the right action's text and address, and backUrl, which
        // the left button then opens.
        bar.json = "{\"title\":\"成绩单\",\"rightShow\":true,\"rightTxt\":\"分享\",\"rightUrl\":\"" + base + "/share\","
                + "\"nextTitle\":\"分享\",\"showNextTitle\":true,\"backUrl\":\"" + base + "/back\"}";
        EventBus.getDefault().post(bar);
        assertEquals(Arrays.asList("成绩单", "分享"), Arrays.asList(text(a, R.id.title), text(a, R.id.tv_right)));
        click(a, R.id.ll_right_action);
        assertEquals(base + "/share", opened(a));
        click(a, R.id.image_btn_left);
        assertEquals(base + "/back", opened(a));

        // the page's pay: the result event brings the page named by towxpay, or the error page
        bridge(a).towxpay("wx1", "p1", "prepay1", "Sign=WXPay", "nonce", "sign", base + "/pay/done");
        PayResultEvent paid = new PayResultEvent();
        // pageId equal to the screen's open time marks the event as meant for this screen.
        paid.pageId = a.getOpenTime();
        EventBus.getDefault().post(paid);
        // With resultCode unset, the screen loads the address given to towxpay.
        assertEquals(base + "/pay/done", js(a));
        // A resultCode of 1 loads the fixed error page instead.
        paid.resultCode = 1;
        EventBus.getDefault().post(paid);
        assertEquals("http://pay.school-portal.example/phonepay/errors.jsp", js(a));
        EventBus.getDefault().post(shared());
        assertEquals("javascript:onWxSharedReq('1')", js(a));
        bridge(a).resetWebTitle("报名表");
        assertEquals("报名表", text(a, R.id.title));

        // the file chooser's pick goes back to the page
        Uri[][] picked = new Uri[1][];
        shadowOf(web(a)).getWebChromeClient().onShowFileChooser(web(a), uris -> picked[0] = uris,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return null; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
                });
        Uri pick = Uri.parse("content://media/1");
        // -1 is Activity.RESULT_OK; the picked URI comes back through the chooser's callback.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, -1, new Intent().setData(pick));
        assertEquals(pick, picked[0][0]);

        // back: through the page history first, then the screen closes
        shadowOf(web(a)).setCanGoBack(true);
        // While the view can go back, back presses step through its history instead of closing.
        a.onBackPressed();
        assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
        shadowOf(web(a)).setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void x5BrowserOpensRoutesAndShowsErrorPage() throws Exception {
        // A 50 ms pageTimeout lets the test reach the error view quickly.
        ActivityController<BrowserActivity> c = controller(BrowserActivity.class, page("/x5").putExtra("title", "资源")
                .putExtra("pageTimeout", 50));
        BrowserActivity b = c.get();
        assertTrue(cookies().contains("ut=" + ut));
        // On open the page is told closePage is false.
        assertEquals("javascript:onPageAppear('{\"closePage\":false}')", js(b));
        assertFalse(link(b, base + "/x5/next"));
        assertEquals(base + "/x5/next", js(b));
        bridge(b).resetWebTitle("资源列表");
        assertEquals("资源列表", text(b, R.id.title));
        EventBus.getDefault().post(shared());
        assertEquals("javascript:onWxSharedReq('1')", js(b));

        // no answer within the page timeout: the in-page error view, which reloads when tapped
        shadowOf(web(b)).getWebViewClient().onPageStarted(web(b), base + "/x5/next", null);
        await(() -> b.findViewById(R.id.web_error_container).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.service_invalid), text(b, R.id.tv_web_error_msg));
        click(b, R.id.web_error_container);
        assertEquals(1, shadowOf(web(b)).getReloadInvocations());
        // A load error replaces the timeout message with web_load_failed.
        shadowOf(web(b)).getWebViewClient().onReceivedError(web(b), -2, "no route", base + "/x5/next");
        assertEquals(app.getString(R.string.web_load_failed), text(b, R.id.tv_web_error_msg));

        // a page it opened came back without a result: the page hears closePage on resume
        bridge(b).selectPhoto("avatar");
        // A canceled result from a page it opened makes the next resume send closePage true.
        shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        c.pause();
        bridge(b).resetWebTitle("别的页"); // a page's title goes to the open screen only
        c.resume();
        assertEquals("javascript:onPageAppear('{\"closePage\":true}')", js(b));
        assertEquals("资源列表", text(b, R.id.title));
        // The portal's home address finishes the browser screen.
        assertTrue(link(b, "http://www.portal.example/"));
        assertTrue(b.isFinishing());
    }

    @Test
    public void resourceSiteFiltersLinksTakesPhotosAndCrops() throws Exception {
        ZiYuanWebViewActivity z = open(ZiYuanWebViewActivity.class, page("/res/index").putExtra("title", "有教通资源"));
        assertEquals(Arrays.asList(base + "/res/index", "有教通资源"), Arrays.asList(js(z), text(z, R.id.title)));
        assertTrue(cookies().contains("ut=" + ut));
        // List pages on the server stay in the view.
        assertFalse(link(z, base + "/res/list"));
        // A .doc link is held back for a data-use prompt; confirming starts a viewer with the link
        // as its data.
        assertTrue(link(z, base + "/res/lesson.doc"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("浏览此资源将会消耗流量，建议在wifi下进行", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(base + "/res/lesson.doc", shadowOf(z).getNextStartedActivity().getDataString());

        // the page's file input: the camera (given up here), then a picture from the gallery
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(z.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Starts non-null, so a null after the camera is canceled shows the callback ran with
        // null.
        Uri[][] picked = {{Uri.EMPTY}};
        shadowOf(web(z)).getWebChromeClient().onShowFileChooser(web(z), uris -> picked[0] = uris, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(z).getNextStartedActivityForResult().intent;
        // The camera writes to a content URI given as EXTRA_OUTPUT.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        shadowOf(z).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
        shadowOf(web(z)).getWebChromeClient().onShowFileChooser(web(z), uris -> picked[0] = uris, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
        Intent gallery = shadowOf(z).getNextStartedActivityForResult().intent;
        ContentValues image = new ContentValues();
        image.put(MediaStore.MediaColumns.DISPLAY_NAME, "trip.jpg");
        image.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        Uri trip = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        shadowOf(z).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(trip));
        assertTrue(picked[0][0].toString().matches("file:///.*trip.*\\.jpg"));

        // the page's selectPhoto: cropped and handed back to the page
        bridge(z).selectPhoto("cover");
        shadowOf(z).receiveResult(shadowOf(z).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("filename", photo(z.getExternalCacheDir()).getPath()));
        await(() -> js(z).startsWith("javascript:usePhoto('cover','data"));

        shadowOf(web(z)).setCanGoBack(true);
        z.onBackPressed();
        assertEquals(1, shadowOf(web(z)).getGoBackInvocations());
        // An address off the server opens in a public web screen and this screen finishes.
        assertTrue(link(z, "http://other.example/page"));
        assertEquals("http://other.example/page", opened(z));
        assertTrue(z.isFinishing());
    }

    @Test
    public void mallOpensSignedAndRefreshes() {
        uxin(page("/page"));
        // The stored domain goes through Gson as a JsonObject, so the mall address can be added
        // without touching Domain's fields.
        JsonObject domain = new Gson().toJsonTree(DomainManager.getInstance().getDomain(app)).getAsJsonObject();
        domain.addProperty("xyshop_url", base + "/mall");
        DomainManager.getInstance().saveDomain(app, new Gson().fromJson(domain, Domain.class));
        MallCenterActivity m = open(MallCenterActivity.class, new Intent());
        // The timestamp is made by the screen, so it is read back from the loaded address.
        String mall = js(m), ts = Uri.parse(mall).getQueryParameter("timestamp");
        // token is the MD5 of area code, ut, "android", timestamp and the release key joined in
        // that order, and the address carries it in upper case.
        String token = Md5Util.getMD5("110100" + ut + "android" + ts + app.getString(R.string.mall_center_release_key));
        assertEquals(base + "/mall?serAreaCode=110100&ut=" + ut + "&devicetype=android&token=" + token.toUpperCase()
                + "&timestamp=" + ts, mall);

        web(m).loadUrl(base + "/mall/item/3");
        View pull = m.findViewById(R.id.refresh_view);
        long t = SystemClock.uptimeMillis();
        // A downward pull: touch at y 10, drag to 300, release at 600, all at x 50.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 600}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
        // The refresh loads the signed mall address again, not the item page loaded before it.
        assertEquals(mall, js(m));
    }

    /** A received teaching recommendation (type 5), as the push receiver stores it. */
    private Message recommendation(String id, String title, String at) {
        Message msg = new Message();
        msg.message_id = id;
        msg.message_type = 5;
        msg.is_come = 1;
        // The content JSON gives the title, the page address on the server and the image path.
        msg.content = "{\"title\":\"" + title + "\",\"content_url\":\"" + base + "/rec/" + id + "\",\"image_url\":\"/img/" + id + ".png\"}";
        msg.created_at = at;
        return msg;
    }

    /** The recommended page of the row in the teaching recommendations (opened as their notification opens them). */
    private static RecommendDetail recommended(int row) {
        ExpertRecommend list = open(ExpertRecommend.class, new Intent());
        ((ListView) list.findViewById(R.id.list_view)).performItemClick(null, row, row);
        return open(RecommendDetail.class, next(list, RecommendDetail.class));
    }

    @Test
    public void recommendedPageForwardsCopiesSharesAndKeeps() {
        Message msg = recommendation("1", "春季运动会", "2024-04-01 08:00:00");
        new MessageDao().saveMessages(Arrays.asList(msg, recommendation("2", "读书节", "2024-04-02 08:00:00")));
        RecommendDetail r = recommended(1);
        // The screen adds the areacode parameter to the stored content_url.
        assertEquals(base + "/rec/1?areacode=110100", js(r));
        String[] toasts = {null, "复制成功", null, null, "收藏成功", "已收藏"}; // forward, copy, WeChat, Moments, favourites twice
        for (int item = 0; item < 6; item++) {
            click(r, R.id.btn_right2);
            ViewGroup menu = (ViewGroup) shadowOf(r.getApplication()).getLatestPopupWindow().getContentView();
            // Menu items sit at even child positions; items 4 and 5 both map to child 8, so the
            // favourite action runs twice and the second time reports it as already kept.
            menu.getChildAt(Math.min(item, 4) * 2).performClick();
            if (toasts[item] != null) {
                assertEquals(toasts[item], ShadowToast.getTextOfLatestToast());
            }
        }
        // Forwarding opens GroupTreeActivity with message_type 9.
        assertEquals(9, next(r, GroupTreeActivity.class).getIntExtra("message_type", 0));
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(base + "/rec/1?areacode=110100", clip.getText().toString());
        // The favourite is keyed by the JSON of the message's detail.
        assertTrue(new FavoritesDao(app).isFavorited(new Gson().toJson(msg.getDetail())));

        // the other one kept too; my favourites list both, the newest first, and a row opens its page again
        RecommendDetail other = recommended(0);
        click(other, R.id.btn_right2);
        ((ViewGroup) shadowOf(other.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(8).performClick();
        FavoritesActivity favorites = open(FavoritesActivity.class, new Intent());
        ListView kept = favorites.findViewById(R.id.list_view);
        assertEquals(2, kept.getAdapter().getCount());
        View row = kept.getAdapter().getView(0, null, kept);
        assertEquals("读书节", text(row, R.id.tv_title));
        // The time column shows a full date and time to the second.
        assertTrue(text(row, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        kept.performItemClick(null, 1, 1);
        Message again = (Message) next(favorites, RecommendDetail.class).getSerializableExtra("forward_msg");
        // The opened favourite carries the original content and created_at unchanged.
        assertEquals(msg.content + " " + msg.created_at, again.content + " " + again.created_at);
    }

    @Test
    public void bigImageAndWebFragment() {
        BigImageActivity big = open(BigImageActivity.class, new Intent().putExtra("msg", new Message())
                .putExtra("absolute_path", "file:///sdcard/photo.jpg").putExtra("is_send_topic", true));
        assertEquals(app.getString(R.string.source_image), text(big, R.id.title));
        click(big, R.id.image_btn_right);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("要删除这张照片吗?", shadowOf(confirm).getMessage().toString());
        // Confirming returns RESULT_OK with isDelete set and finishes the screen.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(big).getResultCode());
        assertTrue(shadowOf(big).getResultIntent().getBooleanExtra("isDelete", false) && big.isFinishing());

        BaseFragmentActivity host = open(BaseFragmentActivity.class, new Intent());
        PageFragment fragment = new PageFragment();
        // commitNow creates the fragment's view at once, so loadUrl has a WebView to use.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.loadUrl(base + "/frag");
        assertEquals(base + "/frag", js(host));
        assertTrue(cookies().contains("ut=" + ut));
        // Besides the main bridge, the fragment registers a second interface named
        // UXinJSInterfaceSpeech.
        assertNotNull(shadowOf(web(host)).getJavascriptInterface("UXinJSInterfaceSpeech"));
        bridge(host).openProgressController(base + "/frag/next");
        assertEquals(base + "/frag/next", opened(host));
        // closeWebView finishes the hosting activity.
        bridge(host).closeWebView();
        assertTrue(host.isFinishing());
    }
}
