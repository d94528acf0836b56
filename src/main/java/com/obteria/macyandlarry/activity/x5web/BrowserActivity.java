/*
 * Hosts one web page in an embedded WebView and adapts its header, cookies and navigation to an
 * integer page type passed in the launch bundle. onCreate reads the arguments first, then
 * initViews loads the stored session cookie and buy state, builds the header (plain title, parsed
 * params title, or a tab bar) and starts the first load. Each navigation in
 * shouldOverrideUrlLoading either leaves the page, hands the URL to another activity or app, or
 * syncs cookies for the URL's domain and loads it. EventBus events from elsewhere in the app
 * change the title bar, open new pages, load payment result pages or call the page's share
 * callback. Lifecycle callbacks keep pageVisible, paused2 and wxSharePending in step so JavaScript
 * hooks fire only in the right state.
 */
package com.obteria.macyandlarry.activity.x5web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.business.event.OpenPageEvent;
import com.obteria.macyandlarry.business.event.PayResultEvent;
import com.obteria.macyandlarry.business.event.TitleBarEvent;
import com.obteria.macyandlarry.business.event.WebTitleBarEvent;
import com.obteria.macyandlarry.business.event.WxShareEvent;
import com.obteria.macyandlarry.business.url.AboutHelper;
import com.obteria.macyandlarry.business.url.PageUrlBuilder;
import com.obteria.macyandlarry.parser.WebTitleParamsParser;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.entity.WebTitleParamsEntity;
import com.obteria.macyandlarry.util.DensityUtil;
import com.obteria.macyandlarry.util.GlideUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LinkInfo;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.ResourceReader;
import com.obteria.macyandlarry.util.CookeiUtil;
import com.obteria.macyandlarry.webview.PayHelper;
import com.obteria.macyandlarry.webview.WebConfig;
import com.obteria.macyandlarry.webview.WebUrlHelper;
import com.obteria.macyandlarry.webview.helper.VideoChromeClient;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.valrivel.common.async.FixedAsyncTask;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.weblib.weblibrary.widget.PbWebView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowserActivity extends BaseWebActivity {
    /**
     * Shared by every instance of this activity; LinkLoadTask clears it and refills it from
     * tabArray, keyed by tab index starting at 0.
     */
    public static HashMap<Integer, LinkInfo> linkInfos = new HashMap<>();
    /**
     * 页面类型
     */
    private int pageType2 = -1;
    /**
     * 地址
     */
    protected String url;
    /**
     * 标题
     */
    protected String title;
    /**
     * 系统webview实例
     */
    private WebView webView2;

    protected String domain;
    private boolean webTitle = false;
    private Context context;
    /*选项按钮布局*/
    private LinearLayout tabBar;


    private String cookieInfo;//cookies信息

    private boolean closePage;

    private boolean userJs; // 使用js

    private String paramsJson;
    private TextView titleView;
    private String titleTag;
    private boolean wxSharePending;
    private boolean paused2;
    private VideoChromeClient chromeClient;

    @Override
    protected int getLayoutId() {
        // The layout depends on shouldShowErrorPage, so the title, webTitle, paramsJson and
        // pageType2 fields must already be set when this is called, which is why onCreate reads
        // the arguments before calling super.
        return shouldShowErrorPage() ? R.layout.activity_public_browser_noloading : R.layout.activity_public_browser;
    }

    @Override
    protected PbWebView createWebView() {
        return (PbWebView) findViewById(R.id.webview_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the bundle before super.onCreate so the layout choice and header flags see the
        // launch arguments. initViews runs after super because it uses webView2, which is assigned
        // in setupWebView.
        readArguments(savedInstanceState);
        super.onCreate(savedInstanceState);
        context = this;
        // Registers with PayHelper for the lifetime of the activity; onDestroy removes the same
        // instance.
        PayHelper.getInstance().addActivity(this);
        initViews();
        // isEventBusEnabled returns true for every type, so every instance subscribes and
        // onDestroy always unregisters it.
        if (isEventBusEnabled(pageType2)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // wxSharePending is set in onPause and cleared in onResume. Android calls onRestart before
        // onResume, so here it is still true after returning from another app.
        if (wxSharePending) {
            wxSharePending = false;
            // After 200 ms, onResume has normally set pageVisible, so the page is told a share
            // returned with code 0 only if it is still not visible by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!pageVisible) {
                        runJavascript("onWxSharedReq(0)");
                    }
                }
            }, 200);
        }
    }


    @Override
    protected int getPageTimeout() {
        // Defaults to WebConfig.LOAD_TIMEOUT_MILLIS unless the launch bundle supplied
        // "pageTimeout".
        return pageTimeout;
    }

    private boolean pageVisible;


    private int pageTimeout = WebConfig.LOAD_TIMEOUT_MILLIS;

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting wxSharePending here means the delayed share callback posted from onRestart is
        // only scheduled once per return.
        paused2 = false;
        wxSharePending = false;
        pageVisible = true;

        if (webView != null) {
            // Tells the page it reappeared and passes closePage as a quoted JSON string, for
            // example onPageAppear('{"closePage":false}'). closePage becomes true when an activity
            // result arrives with no data, and nothing in this class sets it back to false.
            webView.loadUrl("javascript:onPageAppear(" + "'{\"closePage\":" + closePage + "}'" + ")");
        }
        // Page start and end are paired under the same tag from getPageTag, so the tag inputs must
        // not change between onResume and onPause.
        MobclickAgent.onPageStart(getPageTag());
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused2 = true;
        pageVisible = false;
        wxSharePending = true;
        MobclickAgent.onPageEnd(getPageTag());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isEventBusEnabled(pageType2)) EventBus.getDefault().unregister(this);
        PayHelper.getInstance().removeActivity(this);
    }

    @Override
    protected boolean shouldHideLoadingOnStart() {
        // When the page handles its own loading through JavaScript ("userJs" extra), the loading
        // indicator is hidden from the start.
        return userJs;
    }

    @Override
    protected boolean shouldShowErrorPage() {
        // True when a title is shown in any form or the type is 4141; for example, a bundle with
        // only "url" and "mType" 0 gives false and selects the layout with the loading view.
        return !TextUtils.isEmpty(title) || webTitle || !TextUtils.isEmpty(paramsJson) || pageType2 == 4141;
    }

    @Override
    protected void setupWebView(final PbWebView webView) {
        super.setupWebView(webView);
        this.webView2 = webView;

        LinearLayout parent = (LinearLayout) findViewById(R.id.parent);
        FrameLayout videoLayout = (FrameLayout) findViewById(R.id.videoLayout);
        // The chrome client gets the parent and video container so it can move full-screen video
        // out of the page; back presses and activity results are forwarded to it as well.
        chromeClient = new VideoChromeClient(this, parent, videoLayout, webView);
        webView2.setWebChromeClient(chromeClient);
        webView2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // For types where back is disabled the key is left unhandled, so onBackPressed
                // decides instead.
                if (WebUrlHelper.isBackDisabled(pageType2)) {
                    return false;
                }

                WebView webView2 = (WebView) view;
                // Only the first key-down of BACK is consumed, and only when the page has history;
                // repeats and key-ups fall through.
                if (webView2.canGoBack() && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && keyEvent.getRepeatCount() == 0) {
                    stopSpeech();
                    webView2.goBack();
                    // A pause/resume pair follows every in-page back step, both here and in
                    // onBackPressed and goBackOrFinish.
                    restartWebView();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // These two fixed addresses act as exit links: reaching either one closes the activity
        // instead of loading it.
        if (url.equals("http://www.portal.example/") || url.equals("http://reading.example/")) {
            finish();
            return true;
        }

        // Common web URLs open in UXinPublicWebActivity and this activity finishes, so back does
        // not return here.
        if (WebUrlHelper.isCommonWebUrl(url)) {
            openCommonWeb(url);
            return true;
        }

        if (WebUrlHelper.isTaobaoUrl(url)) {
            openTaobaoDetail(url);
            return true;
        }
        // Cookies are synced before the download check and before any load, so every in-page
        // navigation below carries the current session cookie for its domain.
        syncCookies(getHostContext(), url);
        if (handleDownload(context, url)) return true;

        // Type 4150 handles every remaining URL itself: the pay scheme goes to an external app,
        // and anything else is loaded with a fixed Referer header; in both cases true is returned.
        if (pageType2 == 4150) {
            // 判断是跳转到微信支付，调取微信客户端支付功能
            if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showToast("请安装微信最新版！");
                }
            } else {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", "http://pay.portal.example");
                view.loadUrl(url, extraHeaders);
            }
            return true;
        }
        // Web and file URLs are loaded directly into the view. Any other scheme is offered to the
        // system as ACTION_VIEW; if no app can take it, the exception is ignored and the
        // navigation is still consumed by returning true.
        if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
            view.loadUrl(url);
            return false;
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            } catch (Exception e) {
                // 没有可处理该链接的应用
            }
        }
        return true;
    }

    @Override
    public void onReceivedTitle(String title) {
        // The page title replaces the header text only for pages launched with "webTitle", and an
        // empty title leaves the header unchanged.
        if (webTitle && titleView != null) {
            if (!TextUtils.isEmpty(title))
                titleView.setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        // A full-screen video takes the first back press; only after that does the page history or
        // the activity get it.
        if (chromeClient != null && chromeClient.handleBackPressed()) {
            return;
        }
        if (!WebUrlHelper.isBackDisabled(pageType2) && webView2 != null && webView2.canGoBack()) {
            webView2.goBack();
            restartWebView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 在通用网页中打开
     */
    private void openCommonWeb(String url) {
        // Passes the URL on under the same "url" key; the new activity is started before this one
        // finishes.
        Intent intent = new Intent(context, UXinPublicWebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
        finish();
    }

    /**
     * 打开淘宝页面
     */
    private void openTaobaoDetail(String url) {
        // First tries a fixed external app's detail activity by explicit class name; any exception
        // falls back to a generic ACTION_VIEW for the same URL.
        try {
            Intent intent = new Intent();
            intent.setAction("Android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (jsBridge != null) {
            // A result without data marks closePage, which the next onResume passes to the page
            // through onPageAppear.
            if (data == null) {
                closePage = true;
            }
            jsBridge.onActivityResult(requestCode, resultCode, data);
        }
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Generic subscriber: only String and OpenPageEvent payloads are acted on, and everything runs
     * on the UI thread with exceptions printed rather than thrown.
     */
    public void onEvent(final Object o) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (o instanceof String) {
                        if ("open_homework_activity".equals((String) o)) {
                            finish();
                        }
                        // For the tab page type the string is a tab index, for example "1" loads
                        // the URL of tabArray[1] and selects the button at child index 1, which
                        // matches because tab button ids and child order both follow the array
                        // index.
                        if (pageType == 4132) {
                            String goalPos = tabArray.getString(StringUtil.parseInt(o));
                            JSONObject goal = new JSONObject(goalPos);
                            loadUrl(goal.getString("url"));
                            Button currentButton = (Button) tabBar.getChildAt(StringUtil.parseInt(o));
                            selectTab(currentButton);
                        }
                    } else if (o instanceof OpenPageEvent) {
                        // Paused instances ignore this event, so only the activity in the
                        // foreground opens the new page or shows the message.
                        if (paused2) return;

                        OpenPageEvent e = (OpenPageEvent) o;
                        hideProgress();
                        if (e.success && e.bundle != null) {
                            openActivity(BrowserActivity.class, e.bundle);
                        } else if (!TextUtils.isEmpty(e.message)) {
                            showToast(e.message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onEvent(PayResultEvent e) {
        // Every instance receives pay results, so each one only reacts to results tagged with its
        // own window id.
        if (e.pageId != getWindowId()) return;

        String url;
        // Result code 0 loads the page stored under "pay_success_url", or a default success page
        // when that is empty; any other code loads the error page.
        if (e.resultCode == 0) {
            url = (String) getAttribute("pay_success_url");
            if (TextUtils.isEmpty(url)) {
                url = "http://pay.portal.example/phonepay/success.jsp";
            }
        } else {
            url = "http://pay.portal.example/phonepay/errors.jsp";
        }

        loadUrl(url);
    }

    public void onEvent(final WxShareEvent e) {
        // The parameter is placed inside single quotes in the script, so it reaches the page's
        // onWxSharedReq as a string.
        runJavascript("onWxSharedReq('" + e.param + "')");
    }

    /** 网页要求改标题(resetWebTitle)：只改打开着的页面的标题栏 */
    public void onEvent(final WebTitleBarEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Paused pages are skipped so the title change applies only to the page on screen;
                // titleView is looked up again because it may not have been set if no header was
                // built.
                if (!paused2) {
                    titleView = (TextView) findViewById(R.id.title);
                    titleView.setText(event.title);
                }
            }
        });
    }

    public void onEvent(final TitleBarEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Missing keys fall back to optString/optBoolean defaults: empty strings,
                    // false, and true only for showTitleBar.
                    JSONObject params2 = new JSONObject(event.json);
                    final String backUrl = params2.optString("backUrl");
                    final String title = params2.optString("title");
                    final boolean showTitleBar = params2.optBoolean("showTitleBar", true);
                    final boolean rightShow = params2.optBoolean("rightShow");
                    final String rightIcon = params2.optString("rightIcon");
                    final String rightTxt = params2.optString("rightTxt");
                    final String rightUrl = params2.optString("rightUrl");
                    final boolean showNextTitle = params2.optBoolean("showNextTitle");
                    final String nextTitle = params2.optString("nextTitle");

                    if (showTitleBar) {
                        // When the bar is to be shown and a title view exists, the event is
                        // applied only if its title equals the current header text; for example,
                        // current text "A" and event title "B" returns here with nothing changed.
                        if (titleView != null) {
                            String str = titleView.getText().toString();
                            if (!str.equals(title)) {
                                return;
                            }
                        }
                        findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.header_layout).setVisibility(View.GONE);
                    }
                    // With a backUrl, the back area opens that URL in a new BrowserActivity
                    // instead of going back, and this activity stays in the stack.
                    if (!StringUtil.isEmpty(backUrl)) {
                        View llTitleBack = findViewById(R.id.ll_title_back);
                        llTitleBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent webIntent = new Intent(context, BrowserActivity.class);
                                webIntent.putExtra("title", title);
                                webIntent.putExtra("url", backUrl);
                                webIntent.putExtra("webTitle", true);
                                startActivity(webIntent);
                            }
                        });
                    }
                    if (!StringUtil.isEmpty(title)) {
                        titleView = (TextView) findViewById(R.id.title);
                        titleView.setText(title);
                    }
                    // The right action opens rightUrl in a new page titled nextTitle; icon and
                    // text are each shown only when given, so both can appear together.
                    if (rightShow) {
                        LinearLayout llRightAction = (LinearLayout) findViewById(R.id.ll_right_action);
                        llRightAction.setVisibility(View.VISIBLE);
                        if (!StringUtil.isEmpty(rightUrl)) {
                            llRightAction.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent webIntent = new Intent(context, BrowserActivity.class);
                                    webIntent.putExtra("title", nextTitle);
                                    webIntent.putExtra("url", rightUrl);
                                    webIntent.putExtra("webTitle", showNextTitle);
                                    startActivity(webIntent);
                                }
                            });
                        }
                        if (!StringUtil.isEmpty(rightIcon)) {
                            ImageView ivRightAction = (ImageView) findViewById(R.id.iv_right_action);
                            ivRightAction.setVisibility(View.VISIBLE);
                            GlideUtil.display(context, rightIcon, ivRightAction);
                        }
                        if (!StringUtil.isEmpty(rightTxt)) {
                            TextView tvRight = (TextView) findViewById(R.id.tv_right);
                            tvRight.setText(rightTxt);
                            tvRight.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e.getMessage());
                }
            }
        });
    }

    private void readArguments(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState;
        // A saved state takes priority over the intent extras; when both are absent every field
        // keeps its default.
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            // Bundle.getInt returns 0 when "mType" is missing, so an absent type becomes 0, not
            // the -1 initial value. The base pageType is kept equal so code that reads either
            // field sees the same type.
            pageType2 = bundle.getInt("mType");
            pageType = pageType2;
            String url2 = bundle.getString("url");
            url = resolveUrl(pageType2, url2);

            title = bundle.getString("title");

            userJs = bundle.getBoolean("userJs", false);
            paramsJson = bundle.getString("params_json");
            webTitle = bundle.getBoolean("webTitle", false);
            titleTag = bundle.getString("titleTag");
            pageTimeout = bundle.getInt("pageTimeout", WebConfig.LOAD_TIMEOUT_MILLIS);
        }
    }


    private String resolveUrl(int pageType, String url) {
        String resolvedUrl;
        // Types 4121 and 4132 use the tab URL format; tab buttons also resolve their URLs as type
        // 4121.
        if (pageType == 4121
                || pageType == 4132) {
            resolvedUrl = WebUrlHelper.formatTabUrl(url);
        } else {
            resolvedUrl = WebUrlHelper.formatUrl(url);
        }
        return resolvedUrl;
    }

    private void initViews() {
        // Keeps the keyboard hidden on entry and resizes the window when it appears, so page
        // inputs stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Cookie info and buy state are loaded before the header setup because setupHeaderByType
        // may start the first load, and syncCookies reads both fields.
        loadCookieInfo();
        loadBuyState();

        setupHeaderByType(pageType2);
        // Runs after setupHeaderByType, so it sees a URL already replaced by applyParamsTitle.
        applyCacheMode(url);

        View root = findViewById(R.id.webView_container_rl);
        setupErrorViews(root);

        // The X5 debug hint is shown only in debug builds where X5 initialisation succeeded.
        if (Init.isDebug && Init.initX5Result) {
            findViewById(R.id.tv_debug_x5_tip).setVisibility(View.VISIBLE);
        }
    }

    private void setupHeaderByType(int pageType2) {
        if (!TextUtils.isEmpty(title) || webTitle) {
            showHeader();
        } else {
            findViewById(R.id.header_layout).setVisibility(View.GONE);
        }
        // Runs after the plain header setup so a params title can override title and url before
        // the main page loads.
        applyParamsTitle();

        switch (pageType2) {
            // The tab type loads its first tab through LinkLoadTask instead of loadMainPage.
            case 4132:
                setupTabs();
                new LinkLoadTask().execute();
                break;

            case 4141:
                // Type 4141 has no break, so after its header is set up it falls through to load
                // the main page like every other type.
                setupMicroLessonHeader();
            default:
                loadMainPage();
                break;
        }
    }

    private void applyParamsTitle() {
        // paramsJson, when present, always shows the header; if it cannot be parsed, title and url
        // keep their launch values.
        if (!TextUtils.isEmpty(paramsJson)) {
            showHeader();

            WebTitleParamsParser webTitleParser = new WebTitleParamsParser();
            WebTitleParamsEntity titleParamsEntity = webTitleParser.parse(paramsJson);
            if (titleParamsEntity == null) return;

            title = titleParamsEntity.title;
            // The parsed URL replaces the launch URL, so loadMainPage later loads this one.
            url = titleParamsEntity.url;

            if (!TextUtils.isEmpty(title)) titleView.setText(title);

            if (titleParamsEntity.rightItem != null) {
                // An image right item takes precedence over a text item; both open their ItemUrl
                // in a new page titled with the current title.
                if (!TextUtils.isEmpty(titleParamsEntity.rightItem.ImageUrl)) {
                    ImageView imageView = (ImageView) findViewById(R.id.image_view_right_action);
                    imageView.setVisibility(View.VISIBLE);
                    GlideUtil.display(context, titleParamsEntity.rightItem.ImageUrl, imageView, R.drawable.ico_web_search);
                    bindOpenPage(imageView, title, titleParamsEntity.rightItem.ItemUrl);
                } else if (!TextUtils.isEmpty(titleParamsEntity.rightItem.ItemTitle)) {
                    TextView textView = (TextView) findViewById(R.id.save_btn_right);
                    textView.setText(titleParamsEntity.rightItem.ItemTitle);
                    textView.setVisibility(View.VISIBLE);
                    bindOpenPage(textView, title, titleParamsEntity.rightItem.ItemUrl);
                }
            }
        }
    }

    private void setupMicroLessonHeader() {
        // Sets its own title before showHeader so the header text is taken from it; the search
        // button opens the page built for type 4147.
        if (pageType2 == 4141) {
            title = "名师微课";
            showHeader();
            ImageButton imageBtnRight = (ImageButton) findViewById(R.id.image_btn_right);
            imageBtnRight.setImageResource(R.drawable.ico_web_search);
            imageBtnRight.setVisibility(View.VISIBLE);
            PageUrlBuilder builder = new PageUrlBuilder();
            String url = builder.getPageUrl(context, 4147);
            bindOpenPage(imageBtnRight, title, url);
        }
    }

    private void showHeader() {
        findViewById(R.id.header_layout).setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.title);
        // titleView is set here, and onReceivedTitle and the TitleBarEvent handler depend on it
        // being non-null before they change the text.
        titleView.setText(title);

        findViewById(R.id.ll_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header back button uses goBackOrFinish, which skips page history for some
                // types where the hardware back does not.
                goBackOrFinish();
            }
        });
    }

    private void bindOpenPage(View view, final String title, final String url) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every page opened this way shows its title from the start because "webTitle" is
                // true.
                Intent webIntent = new Intent(context, BrowserActivity.class);
                webIntent.putExtra("title", title);
                webIntent.putExtra("url", url);
                webIntent.putExtra("webTitle", true);
                startActivity(webIntent);
            }
        });
    }

    /**
     * 加载cookies信息
     */
    private void loadCookieInfo() {
        // Only whether a cookie was found is logged, never its value.
        AboutHelper task = new AboutHelper(this);
        SSOAuthInfo sSOAuthInfo = task.getSSOAuthInfo();
        if (sSOAuthInfo != null) {
            cookieInfo = sSOAuthInfo.getCookie();
        }
        LogUtil.i("cookies信息:" + (cookieInfo == null ? "无" : "已获取"));
    }

    private String buyState;

    /**
     * 加载buy信息
     */
    private void loadBuyState() {
        AboutHelper task = new AboutHelper(this);
        // The value is set later as a cookie string as it is, so it must already be in cookie
        // form.
        buyState = task.getBuyState();
        LogUtil.i("buyState信息:" + buyState);
    }


    private JSONArray tabArray;
    /*选项按钮布局填充*/
    private void setupTabs() {
        try {
            // Tab pages show the header and a second title row; one title hides the second title
            // view, two set both, and other lengths leave the layout's text.
            showHeader();
            findViewById(R.id.titlell).setVisibility(View.VISIBLE);
            findViewById(R.id.barscroll).setVisibility(View.VISIBLE);

            tabBar = (LinearLayout) findViewById(R.id.bar);
            if (getIntent().getExtras() != null) {

                String[] pageTitles = getIntent().getExtras().getStringArray("pageTitles");
                if (pageTitles != null && pageTitles.length > 0) {
                    switch (pageTitles.length) {
                        case 1:
                            ((TextView) findViewById(R.id.title1)).setText(pageTitles[0]);
                            findViewById(R.id.title2).setVisibility(View.GONE);
                            break;
                        case 2:
                            ((TextView) findViewById(R.id.title1)).setText(pageTitles[0]);
                            ((TextView) findViewById(R.id.title2)).setText(pageTitles[1]);
                            break;
                    }
                } else {
                    findViewById(R.id.titlell).setVisibility(View.GONE);
                }

                // tabArray is kept in a field because LinkLoadTask and the String tab event read
                // it after setup.
                String jsonStr = getIntent().getExtras().getString("tabArray");
                tabArray = new JSONArray(jsonStr);
                for (int i = 0; i < tabArray.length(); i++) {
                    String goalPos = tabArray.getString(i);
                    final JSONObject goal = new JSONObject(goalPos);
                    final Button tabButton = new Button(this);
                    // Each button's id is its array index; selectTab and the String event use this
                    // to find and compare buttons.
                    tabButton.setId(i);
                    tabButton.setText(goal.getString("title"));
                    tabButton.setTextColor(Color.parseColor("#000000"));
                    tabButton.setGravity(Gravity.CENTER);
                    tabButton.setTextSize(18);
                    tabButton.setPadding(0, DensityUtil.dip2px(this, 8), 0, DensityUtil.dip2px(this, 8));
                    // Weight 1 with MATCH_PARENT makes the buttons share the bar's width equally
                    // at a fixed height of 45 dp.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            DensityUtil.dip2px(getHostContext(), 45), 1);
                    tabButton.setLayoutParams(params);
                    tabButton.setBackgroundResource(R.drawable.selector_select_fortablable);
                    if (i == 0) selectTab(tabButton);

                    tabButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                selectTab(tabButton);

                                // Only the exact string "true" in "isOpen" opens the tab in a new
                                // activity; anything else, or a missing key, loads it in this
                                // page.
                                boolean isOpen = goal.has("isOpen") ?
                                        StringUtil.getNotNullStr(goal.getString("isOpen")).equals("true")
                                        : false;

                                if (isOpen) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", resolveUrl(4121, goal.getString("url")));
                                    openActivity(BrowserActivity.class, bundle);
                                } else {
                                    loadUrlInPlace(resolveUrl(4121, goal.getString("url")));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    tabBar.addView(tabButton);
                }

                // Only reached when intent extras exist, so the right button is configured only
                // for launches with a bundle.
                setupRightButton();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String rightItemJson;

    private void setupRightButton() {
        try {
            rightItemJson = getIntent().getExtras().getString("rightItemJson", "");
            Button btnRight = (Button) findViewById(R.id.btn_right);
            // The right button is shown only when rightItemJson contains the text "url"; its click
            // opens that URL without a title or webTitle flag.
            if (!TextUtils.isEmpty(rightItemJson)
                    && rightItemJson.contains("url")) {
                btnRight.setBackgroundResource(R.color.transparent);
                btnRight.setVisibility(View.VISIBLE);
                JSONObject obj = new JSONObject(rightItemJson);
                btnRight.setText(obj.optString("title"));
                final String url = obj.optString("url");
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent webIntent = new Intent(context, BrowserActivity.class);
                        webIntent.putExtra("url", url);
                        startActivity(webIntent);
                    }
                });
            } else {
                btnRight.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择Tab按钮
     */
    private void selectTab(Button tabButton) {
        // The indicator spans half the screen width and runs from 8 dp to 10 dp, so it is a 2 dp
        // bar; on a 1080 px wide screen it is 540 px wide.
        Drawable tabActiveDrawable = ResourceReader.readDrawable(this, R.drawable.shape_nav_indicator);
        int width = DensityUtil.getScreenWidth(context) / 2;
        tabActiveDrawable.setBounds(0, DensityUtil.dip2px(this, 8),
                width, DensityUtil.dip2px(this, 10));
        tabButton.setSelected(true);
        tabButton.setCompoundDrawables(null, null, null, tabActiveDrawable);
        // Every other child is deselected and has its indicator removed, found by comparing ids,
        // so exactly one tab shows as selected.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            if (tabButton.getId() != tabBar.getChildAt(i).getId()) {
                tabBar.getChildAt(i).setSelected(false);
                ((Button) tabBar.getChildAt(i)).setCompoundDrawables(null, null, null, null);
            }
        }
    }

    /**
     * 暂停并恢复webview
     */
    private void restartWebView() {
        // Pausing and resuming the WebView after going back, as the method's comment says; all
        // three back paths call it after goBack.
        webView.onPause();
        webView.onResume();
    }

    protected void syncCookies(Context context, String url) {
        // Creates the sync manager first because each setCookie call below is followed by
        // CookieSyncManager.getInstance().sync().
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String domain = WebUrlHelper.getCookieDomain(url);
        LogUtil.i("sync Cookies Domain: " + domain);
        // These page types also get the SSO URL and user picture cookies; without a current user
        // the method returns here, so no session cookie is set either.
        if (pageType2 == 4104
                || pageType2 == 4128
                || pageType2 == 4143
                || pageType2 == 4142
                || pageType2 == 4149) {
            User current = ProcessUtil.getUser(getHostContext());
            if (current == null) return;

            Domain domainInfo = current.getDomain();
            cookieManager.setCookie(domain, "sso_url=" + domainInfo.getSso_url());
            CookieSyncManager.getInstance().sync();

            // The picture cookie is empty when the user has no image; otherwise it is the download
            // base URL joined with the image path.
            String headImage = TextUtils.isEmpty(current.getHeader_image_url()) ? "" :
                    domainInfo.getDownload_url() + current.getHeader_image_url();
            cookieManager.setCookie(domain, "engm_curruserpic=" + headImage);
            CookieSyncManager.getInstance().sync();
        }
        // Without a stored session cookie, the device info and buy state cookies are skipped as
        // well.
        if (cookieInfo == null || cookieInfo.length() == 0) {
            return;
        }
        cookieManager.setCookie(domain, cookieInfo);
        CookieSyncManager.getInstance().sync();
        CookeiUtil.addDeviceInfoCookei(domain, cookieManager);

        // The buy state cookie is added only when it is non-empty and after the session cookie.
        if (buyState != null && buyState.length() != 0) {
            cookieManager.setCookie(domain, buyState);
            CookieSyncManager.getInstance().sync();
        }
    }

    private void loadMainPage() {
        // domain records the launch URL's domain, while the cookies are synced for the same URL
        // just before the cache is cleared and the page loads.
        domain = WebUrlHelper.getDomainUrl(url);
        syncCookies(context, url);
        webView2.clearCache(true);
        super.loadUrl(url);
    }

    /**
     * Loads straight into the view without going through the base class loadUrl; cookies are
     * synced first so the tab page keeps the session.
     */
    private void loadUrlInPlace(String url) {
        syncCookies(context, url);
        webView.loadUrl(url);
    }

    private void goBackOrFinish() {
        if (chromeClient != null && chromeClient.handleBackPressed()) {
            return;
        }

        // Same as onBackPressed, except types 4114 and 4118 never step back through page history
        // and close the activity instead.
        if (!WebUrlHelper.isBackDisabled(pageType2) && webView2 != null && webView2.canGoBack()
                && pageType2 != 4114
                && pageType2 != 4118) {
            webView2.goBack();
            restartWebView();
        } else {
            super.onBackPressed();
        }
    }

    private void runJavascript(String jsString) {
        // Scripts run through a javascript: URL, and nothing runs before the view exists.
        if (webView != null) {
            webView.loadUrl("javascript:" + jsString);
        }
    }

    /**
     * Copies tabArray into the shared linkInfos map off the UI thread, then loads the first tab's
     * URL on the UI thread.
     */
    protected class LinkLoadTask extends FixedAsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(null, "正在加载中...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Clearing first keeps entries from an earlier tab page out of the map; a bad
                // entry stops the copy and keeps only the tabs before it.
                linkInfos.clear();
                for (int i = 0; i < tabArray.length(); i++) {
                    String goalPos = tabArray.getString(i);
                    JSONObject goal = new JSONObject(goalPos);
                    linkInfos.put(i, new LinkInfo(goal.getString("title"), goal.getString("url")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void ret) {
            try {
                // If tab 0 is missing, the exception is caught and printed, and hideProgress is
                // not reached.
                loadUrl(linkInfos.get(0).getUrl());
                hideProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void applyCacheMode(String url) {
        // HTTPS pages skip the cache only on SDK levels above JELLY_BEAN_MR2 (API 18).
        if (!TextUtils.isEmpty(url) && url.startsWith("https://")
                && Build.VERSION_CODES.JELLY_BEAN_MR2 < Build.VERSION.SDK_INT) {
            webView2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Each new page load hides any error view left by a failed earlier load.
        hideError();
    }

    @Override
    protected void showErrorDialog(int statusCode) {
        // Errors are shown inline with the status code rather than as a dialog.
        showError(statusCode);
    }

    /**
     * Builds the analytics tag from the class name plus titleTag, or the title if there is no tag;
     * for example titleTag "Home" gives "BrowserActivity:Home", and neither gives just
     * "BrowserActivity".
     */
    private String getPageTag() {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName());
        if (!TextUtils.isEmpty(titleTag)) {
            builder.append(":");
            builder.append(titleTag);
        } else if (!TextUtils.isEmpty(title)) {
            builder.append(":");
            builder.append(title);
        }
        return builder.toString();
    }

    private boolean isEventBusEnabled(int pageType) {
        // Returns true for every page type, so registration and unregistration never depend on the
        // type.
        return true;
    }
}
