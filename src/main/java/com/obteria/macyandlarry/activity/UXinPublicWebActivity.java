/*
 * Hosts one WebView page whose setup depends on the launch extras. readArguments fills webType,
 * url, title and the flags before super.onCreate. setupPage then reads the SSO cookie and buy
 * state, builds the header and either a tab bar or right-side actions, and loads the first page.
 * Default page loads, tab loads and intercepted navigations call syncCookies first, so the
 * CookieManager holds the session cookie for the target domain. EventBus events from pages and
 * payment flows retitle the bar, switch tabs, open new pages or run JavaScript, and the pause and
 * resume flags decide which of them act.
 */
package com.obteria.macyandlarry.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseWebActivity;
import com.obteria.macyandlarry.business.event.OpenPageEvent;
import com.obteria.macyandlarry.business.event.PayResultEvent;
import com.obteria.macyandlarry.business.event.TitleBarEvent;
import com.obteria.macyandlarry.business.event.WebTitleBarEvent;
import com.obteria.macyandlarry.business.event.WxShareEvent;
import com.obteria.macyandlarry.business.url.AboutHelper;
import com.obteria.macyandlarry.business.url.PageUrlBuilder;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.entity.WebTitleParamsEntity;
import com.obteria.macyandlarry.parser.WebTitleParamsParser;
import com.obteria.macyandlarry.util.CookeiUtil;
import com.obteria.macyandlarry.util.DensityUtil;
import com.obteria.macyandlarry.util.LinkInfo;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.ResourceReader;
import com.obteria.macyandlarry.webview.PayHelper;
import com.obteria.macyandlarry.webview.VideoWebChromeClient;
import com.obteria.macyandlarry.webview.WebUrlHelper;
import com.valrivel.common.async.FixedAsyncTask;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.widget.webview.PBWebView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UXinPublicWebActivity extends BaseWebActivity {

    /**
     * Static, so every instance shares it. LinkLoadTask clears and refills it with one entry per
     * tab, keyed by tab index from 0, then reads entry 0 to load the first tab.
     */
    public static HashMap<Integer, LinkInfo> linkInfos = new HashMap<Integer, LinkInfo>();
    /**
     * Set from the extras through resolveUrl in readArguments. applyWebTitleParams may replace it
     * before loadDefaultPage loads it.
     */
    protected String url;

    private TextView titleView;
    protected String title;
    protected String domainUrl;
    private String cookie;
    private boolean userJsEnabled;

    /**
     * Assigned only in initWebView. loadDefaultPage, loadPageUrl and refreshWebView use it without
     * a null check, so initWebView must have run before them.
     */
    private WebView webView;
    private Context activityContext;
    /**
     * Parsed from the "tabArray" extra in initTabs. LinkLoadTask and the String event handler
     * index into it, so it is only filled on pages that built tabs.
     */
    private JSONArray tabArray;
    /**
     * 选项卡
     */
    private LinearLayout tabBar;
    /**
     * Stays -1 only when there is no saved state and no extras. A bundle that lacks "mType" gives
     * 0, because Bundle.getInt defaults to 0.
     */
    private int webType = -1;
    private String buyState;
    private String paramsJson;
    /**
     * When true, the header is shown even without a title, and titles reported through
     * onReceivedTitle replace the header text.
     */
    private boolean showWebTitle = false;
    private VideoWebChromeClient videoChromeClient;
    private String rightItemJson;
    private LinearLayout tabBarLayout;

    /**
     * Example: with an empty title, showWebTitle false, empty paramsJson and webType 4141 the
     * result is true. The same values with webType 0 give false, and getLayoutId then picks the
     * layout with the loading view.
     */
    protected boolean isNoLoadingMode() {
        return !TextUtils.isEmpty(title) || showWebTitle || !TextUtils.isEmpty(paramsJson) || webType == 4141;
    }

    @Override
    protected boolean shouldKeepLoading() {
        return userJsEnabled;
    }

    /**
     * syncCookies writes the buy state string as a cookie whenever it is non-empty, so it must be
     * read before initByType starts the first load.
     */
    private void loadBuyState() {
        buyState = new AboutHelper(this).getBuyState();
        LogUtil.i("buyState信息:" + buyState);
    }

    /**
     * Builds the tab strip from the "tabArray" extra. Each array element is read as a string and
     * reparsed as an object with "title", "url" and an optional "isOpen". Button ids are the array
     * indexes, which selectTab and the String event handler use to compare and find tabs. Any
     * exception ends the whole method: the buttons added so far stay, and initRightButton is
     * skipped.
     */
    private void initTabs() {
        try {
            initHeader();
            findViewById(R.id.titlell).setVisibility(View.VISIBLE);
            findViewById(R.id.barscroll).setVisibility(View.VISIBLE);
            tabBarLayout = (LinearLayout) findViewById(R.id.bar);
            // Both fields point at the same view: tabBar receives the buttons, and selectTab scans
            // tabBarLayout.
            tabBar = (LinearLayout) findViewById(R.id.bar);
            if (getIntent().getExtras() != null) {
                String[] pageTitles = getIntent().getExtras().getStringArray("pageTitles");
                if (pageTitles != null && pageTitles.length > 0) {
                    // One title hides the second slot and two titles fill both. Three or more
                    // match no case, so both slots stay as the layout defines them.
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
                String tabJson = getIntent().getExtras().getString("tabArray");
                tabArray = new JSONArray(tabJson);
                for (int i = 0; i < tabArray.length(); i++) {
                    String strJsonObject = tabArray.getString(i);
                    final JSONObject jsonObject = new JSONObject(strJsonObject);
                    final Button tabButton = new Button(this);
                    // The id equals the position i in tabArray.
                    tabButton.setId(i);
                    tabButton.setText(jsonObject.getString("title"));
                    tabButton.setTextColor(Color.parseColor("#000000"));
                    tabButton.setGravity(Gravity.CENTER);
                    tabButton.setTextSize(18.0f);
                    tabButton.setPadding(0, DensityUtil.dip2px(this, 8), 0, DensityUtil.dip2px(this, 8));
                    tabButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivityContext(), 45), 1));
                    tabButton.setBackgroundResource(R.drawable.selector_select_fortablable);
                    // The first button is selected before it is added, so selectTab's scan of
                    // tabBarLayout finds no earlier children to clear.
                    if (i == 0) {
                        selectTab(tabButton);
                    }
                    tabButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                selectTab(tabButton);
                                // Only the exact string "true" under "isOpen" opens the tab in a
                                // new activity. A missing key or any other value loads it in
                                // place.
                                boolean isOpen = jsonObject.has("isOpen") ? StringUtil.getNotNullStr(jsonObject.getString("isOpen")).equals("true") ? true : false : false;
                                if (isOpen) {
                                    Bundle bundle = new Bundle();
                                    // Tab URLs are resolved as type 4121, which takes the
                                    // formatTabUrl branch.
                                    bundle.putString("url", resolveUrl(4121, jsonObject.getString("url")));
                                    openActivity(UXinPublicWebActivity.class, bundle);
                                } else {
                                    String url = resolveUrl(4121, jsonObject.getString("url"));
                                    loadPageUrl(url);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    tabBar.addView(tabButton);
                }
                initRightButton();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "rightItemJson". The button is shown only when the string is non-empty and contains
     * the text "url" anywhere. It is then parsed as an object: "title" labels the button, and
     * "url" is passed unchanged to a new instance of this activity. Otherwise the button is
     * hidden. Parse errors are caught and printed.
     */
    private void initRightButton() {
        try {
            rightItemJson = getIntent().getExtras().getString("rightItemJson", "");
            Button btn_right = (Button) findViewById(R.id.btn_right);
            if (!TextUtils.isEmpty(rightItemJson) && rightItemJson.contains("url")) {
                btn_right.setBackgroundResource(R.color.transparent);
                btn_right.setVisibility(View.VISIBLE);
                JSONObject rightItem = new JSONObject(rightItemJson);
                if (rightItem != null) {
                    btn_right.setText(rightItem.optString("title"));
                    final String linkUrl = rightItem.optString("url");
                    btn_right.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activityContext, UXinPublicWebActivity.class);
                            intent.putExtra("url", linkUrl);
                            startActivity(intent);
                        }
                    });
                }
            } else {
                btn_right.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected PBWebView createWebView() {
        return (PBWebView) findViewById(R.id.webview_layout);
    }

    /**
     * Every result goes to the inherited jsBridge and to the video chrome client, each when
     * non-null. Neither call filters by request code here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (jsBridge != null) {
            jsBridge.onActivityResult(requestCode, resultCode, intent);
        }

        if (videoChromeClient != null) {
            videoChromeClient.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Pauses and resumes the WebView right after goBack. Both back paths call it.
     */
    private void refreshWebView() {
        webView.onPause();
        webView.onResume();
    }

    /**
     * Records the domain of url and writes its cookies. It then clears the WebView cache,
     * including disk files, and loads url through the base class's loadUrl.
     */
    private void loadDefaultPage() {
        domainUrl = WebUrlHelper.getDomainUrl(url);
        syncCookies(activityContext, url);
        webView.clearCache(true);
        super.loadUrl(url);
    }

    /**
     * Back handling for the header's back button. The video chrome client gets the first chance.
     * Otherwise WebView history is used, unless back is disabled for this type, there is no
     * history, or webType is 4114 or 4118. In those cases the superclass back runs directly,
     * bypassing this class's onBackPressed, so those two types always leave the page.
     */
    private void handleBack() {
        if (videoChromeClient == null || !videoChromeClient.handleBackPressed()) {
            if (!WebUrlHelper.isBackDisabled(webType) && webView != null && webView.canGoBack()
                    && webType != 4114 && webType != 4118) {
                webView.goBack();
                refreshWebView();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Saved state takes priority over the launch extras. With neither, every field keeps its
     * default. The URL is resolved with the type just read, so types 4121 and 4132 get the tab
     * format.
     */
    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            savedInstanceState = getIntent().getExtras();

        if (savedInstanceState != null) {
            webType = savedInstanceState.getInt("mType");
            // pageType is an inherited field. The String event handler checks it for 4132.
            pageType = webType;
            url = resolveUrl(webType, savedInstanceState.getString("url"));

            title = savedInstanceState.getString("title");
            userJsEnabled = savedInstanceState.getBoolean("userJs", false);
            paramsJson = savedInstanceState.getString("params_json");
            showWebTitle = savedInstanceState.getBoolean("webTitle", false);
        }
    }

    /**
     * Opens the URL in a new instance of this activity with the given title and webTitle set, so
     * that page's received titles update its header.
     */
    private void bindOpenPageClick(View view, final String pageTitle, final String pageUrl) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activityContext, UXinPublicWebActivity.class);
                intent.putExtra("title", pageTitle);
                intent.putExtra("url", pageUrl);
                intent.putExtra("webTitle", true);
                startActivity(intent);
            }
        });
    }

    /**
     * Marks tabButton selected and gives it a bottom indicator half the screen wide, bounded
     * vertically from 8dp to 10dp. For example, on a 1080 px wide screen the indicator spans 0 to
     * 540 px. Every other child with a different id is deselected and loses its drawables. Each
     * child is cast to Button.
     */
    private void selectTab(Button tabButton) {
        Drawable d = ResourceReader.readDrawable(this,
                R.drawable.shape_nav_indicator);
        int width = DensityUtil.getScreenWidth(activityContext);
        width = width / 2;
        // 添加底部分割线的高度
        d.setBounds(0, DensityUtil.dip2px(this, 8), width, DensityUtil.dip2px(this, 10));

        tabButton.setSelected(true);
        tabButton.setCompoundDrawables(null, null, null, d);

        int count = tabBarLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            if (!(tabButton.getId() == tabBarLayout.getChildAt(i).getId())) {
                tabBarLayout.getChildAt(i).setSelected(false);
                ((Button) tabBarLayout.getChildAt(i)).setCompoundDrawables(null, null, null, null);
            }
        }
    }


    /**
     * Types 4121 and 4132 use formatTabUrl. Every other type, including 0 and -1, uses formatUrl.
     */
    private String resolveUrl(int webType, String url) {
        switch (webType) {
            case 4121:
            case 4132:
                return WebUrlHelper.formatTabUrl(url);
            default:
                return WebUrlHelper.formatUrl(url);
        }
    }

    /**
     * Started by initByType for type 4132 after initTabs has filled tabArray. It copies each tab's
     * title and url into the static linkInfos off the UI thread. Then it loads entry 0 and
     * dismisses the progress dialog shown in onPreExecute.
     */
    protected class LinkLoadTask extends FixedAsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(null, "正在加载中...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Clearing first drops entries left by another instance or an earlier run.
                linkInfos.clear();
                for (int i = 0; i < tabArray.length(); i++) {
                    String strJsonObject = tabArray.getString(i);
                    final JSONObject jsonObject = new JSONObject(strJsonObject);
                    linkInfos.put(i, new LinkInfo(jsonObject.getString("title"), jsonObject.getString("url")));
                }
            } catch (Exception e) {
                // A malformed element ends the copy at that point, so the tabs after it get no
                // entry.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void object) {
            try {
                // The first tab's url is loaded exactly as stored in the JSON, without resolveUrl.
                loadUrl(linkInfos.get(Integer.valueOf(0)).getUrl());
                dismissProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows the header only when there is a title or showWebTitle is set; applyWebTitleParams may
     * show it anyway from paramsJson. Type 4132 loads its first page through LinkLoadTask instead
     * of loadDefaultPage. Type 4141 adds the search button before the default load.
     */
    private void initByType(int webType) {
        if (TextUtils.isEmpty(title) && !showWebTitle) {
            findViewById(R.id.header_layout).setVisibility(View.GONE);
        } else {
            initHeader();
        }
        applyWebTitleParams();
        switch (webType) {
            case 4132:
                initTabs();
                new LinkLoadTask().execute();
                break;
            case 4141:
                setupTeacherLesson();
                loadDefaultPage();
                break;
            default:
                loadDefaultPage();
        }
    }

    /**
     * resumed, reloadOnRestart and paused are set in onPause and onResume, and reloadOnRestart is
     * also cleared in onRestart. Together they gate event handling and the delayed script in
     * onRestart.
     */
    private boolean resumed;
    private boolean reloadOnRestart;

    private boolean paused = false;

    /**
     * Returns true for every type, so onCreate always registers and onDestroy always unregisters.
     */
    private boolean isEventBusEnabled(int webType) {
        return true;
    }

    /**
     * Finishing after starting the new instance replaces this page instead of stacking on top of
     * it.
     */
    private void openCommonWeb(String url) {
        Intent intent = new Intent(activityContext, UXinPublicWebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
        finish();
    }

    /**
     * Tries an explicit component in another app first. Any exception, such as that app being
     * absent, falls back to a plain ACTION_VIEW intent for the same URL.
     */
    private void openTaobao(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction("Android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            intent.setClassName("com.taobao.taobao",
                    "com.taobao.tao.detail.activity.DetailActivity");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    /**
     * Loads a tab in place. Cookies are written for the new URL first, but unlike loadDefaultPage
     * the cache is not cleared.
     */
    private void loadPageUrl(String url) {
        syncCookies(activityContext, url);
        webView.loadUrl(url);
    }

    /**
     * 执行JS 脚本
     */
    private void executeJs(String js) {
        // Runs js by loading a javascript: URL. Does nothing until initWebView has stored the
        // WebView.
        if (webView != null) {
            webView.loadUrl("javascript:" + js);
        }
    }


    // https 页面不使用缓存
    private void enableHttpsCache(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("https://")) {
            // JELLY_BEAN_MR2 is API 18, so the no-cache mode applies from API 19 upward. setupPage
            // calls this after initByType, so the first load has already been requested when the
            // mode changes.
            if (Build.VERSION_CODES.JELLY_BEAN_MR2 < Build.VERSION.SDK_INT) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
        }
    }

    /**
     * Order matters: the SSO cookie and buy state must be read before initByType triggers the
     * first load, because syncCookies writes both.
     */
    private void setupPage() {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN // 不弹出软键盘
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 键盘弹出时候自动调整输入框高
        loadCookies();
        loadBuyState();
        initByType(webType);
        enableHttpsCache(url);
    }

    /**
     * When paramsJson is set, its parsed title and url replace the values from the extras. The url
     * is replaced even when the parsed value is empty, skips resolveUrl, and is what
     * loadDefaultPage loads later. A right item with an image URL gets an image view with a
     * placeholder drawable. Otherwise a non-empty item title gets a text button. Either one opens
     * the item URL with the current title.
     */
    private void applyWebTitleParams() {
        if (!TextUtils.isEmpty(paramsJson)) {
            initHeader();
            WebTitleParamsEntity paramsEntity = new WebTitleParamsParser().parse(paramsJson);
            if (paramsEntity != null) {
                title = paramsEntity.title;
                url = paramsEntity.url;
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }

                if (paramsEntity.rightItem != null) {
                    if (!TextUtils.isEmpty(paramsEntity.rightItem.ImageUrl)) {
                        ImageView imageViewRightAction = (ImageView) findViewById(R.id.image_view_right_action);
                        imageViewRightAction.setVisibility(View.VISIBLE);
                        Glide.with(activityContext).asBitmap().load(paramsEntity.rightItem.ImageUrl)
                                .apply(new RequestOptions().placeholder(R.drawable.ico_web_search)
                                        .diskCacheStrategy(DiskCacheStrategy.DATA))
                                .into(imageViewRightAction);
                        bindOpenPageClick(imageViewRightAction, title, paramsEntity.rightItem.ItemUrl);
                    } else if (!TextUtils.isEmpty(paramsEntity.rightItem.ItemTitle)) {
                        TextView textViewRightAction = (TextView) findViewById(R.id.save_btn_right);
                        textViewRightAction.setText(paramsEntity.rightItem.ItemTitle);
                        textViewRightAction.setVisibility(View.VISIBLE);
                        bindOpenPageClick(textViewRightAction, title, paramsEntity.rightItem.ItemUrl);
                    }
                }
            }
        }
    }

    /**
     * Acts only for type 4141. The fixed title is set before initHeader so the header shows it. An
     * image button opens the page PageUrlBuilder returns for code 4147.
     */
    private void setupTeacherLesson() {
        if (webType == 4141) {
            this.title = "名师微课";
            initHeader();

            ImageButton imageBtnRight = (ImageButton) findViewById(R.id.image_btn_right);
            imageBtnRight.setImageResource(R.drawable.ico_web_search);
            imageBtnRight.setVisibility(View.VISIBLE);
            PageUrlBuilder pageUrlBuilder = new PageUrlBuilder();
            String url = pageUrlBuilder.getPageUrl(activityContext, 4147);
            bindOpenPageClick(imageBtnRight, title, url);
        }
    }

    /**
     * Can run several times for one page, from initByType, applyWebTitleParams, setupTeacherLesson
     * and initTabs. Each call rebinds titleView, resets the text from the title field, and rebinds
     * the back listener to handleBack.
     */
    private void initHeader() {
        findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);

        ImageButton imageBtnLeft = (ImageButton) findViewById(R.id.image_btn_left);
        imageBtnLeft.setVisibility(View.VISIBLE);
        imageBtnLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    /**
     * Keeps any earlier cookie when there is no SSO info. The log prints only a mask, so the
     * cookie value itself is not logged.
     */
    private void loadCookies() {
        SSOAuthInfo ssoAuthInfo = new AboutHelper(this).getSSOAuthInfo();
        if (ssoAuthInfo != null) {
            cookie = ssoAuthInfo.getCookie();
        }
        LogUtil.i("cookies信息:" + (TextUtils.isEmpty(cookie) ? "" : "***"));
    }

    /**
     * Chooses the layout without the loading view when isNoLoadingMode holds. It reads fields that
     * readArguments has already set.
     */
    @Override
    protected int getLayoutId() {
        boolean isNoLoading = isNoLoadingMode();
        return isNoLoading ? R.layout.act_public_webview_noloading : R.layout.act_public_webview;
    }

    // 同步CookieWebview
    protected void syncCookies(Context ctx, String webUrl) {
        // Writes cookies for the domain WebUrlHelper derives from webUrl. For types 4104, 4128,
        // 4143, 4142 and 4149 it first sets sso_url and engm_curruserpic from the current user;
        // with no user it returns at once, before the session cookie. The session cookie,
        // CookieManager entries from CookeiUtil.addDeviceInfoCookei and the buy state follow only
        // when cookie is non-empty. Sync is called after the writes.
        CookieSyncManager.createInstance(ctx);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String domain = WebUrlHelper.getCookieDomain(webUrl);
        LogUtil.i("sync Cookies Domain: " + domain);

        if (webType == 4104 ||
                webType == 4128 ||
                webType == 4143 ||
                webType == 4142 ||
                webType == 4149) {
            // / cookie sso_url
            User user = ProcessUtil.getUser(getActivityContext());
            if (user == null) {
                return;
            }
            Domain temp = user.getDomain();
            String ssoUrlCookie = "sso_url=" + temp.getSso_url();
            cookieManager.setCookie(domain, ssoUrlCookie);
            CookieSyncManager.getInstance().sync();
            // / 设置头像
            String uxinHeadUrlCookie = "engm_curruserpic=";
            // An empty header image path gives the cookie "engm_curruserpic=" with no value.
            // Otherwise the value is the domain's download URL followed directly by the path, with
            // no separator added.
            if (TextUtils.isEmpty(user.getHeader_image_url())) {
                uxinHeadUrlCookie += "";
            } else {
                String picUrl = temp.getDownload_url() + user.getHeader_image_url();
                uxinHeadUrlCookie += picUrl;
            }
            cookieManager.setCookie(domain, uxinHeadUrlCookie);
            CookieSyncManager.getInstance().sync();

        }
        if (cookie == null || cookie.length() == 0) {
            return;
        }
        cookieManager.setCookie(domain, cookie);
        CookieSyncManager.getInstance().sync();
        CookeiUtil.addDeviceInfoCookei(domain, cookieManager);
        // buyState is passed as the whole cookie string.
        if (buyState != null && buyState.length() != 0) {
            cookieManager.setCookie(domain, buyState);
            CookieSyncManager.getInstance().sync();
        }

    }

    /**
     * Stores the WebView and installs the video chrome client over the parent and video
     * containers. It also adds a key listener for the back key.
     */
    @Override
    protected void initWebView(PBWebView webView) {
        super.initWebView(webView);
        this.webView = webView;
        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.parent);
        FrameLayout videoLayout = (FrameLayout) findViewById(R.id.videoLayout);
        videoChromeClient = new VideoWebChromeClient(this, parentLayout, videoLayout, webView);
        this.webView.setWebChromeClient(videoChromeClient);
        this.webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (WebUrlHelper.isBackDisabled(webType)) {
                    // Returning false lets the key event continue past this listener.
                    return false;
                }
                // Only the first key-down of a press triggers back, and only when there is
                // history, so a held key or the key-up cannot step back twice.
                if (((WebView) v).canGoBack()
                        && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    // Speech is released before leaving the current history entry.
                    releaseSpeech();
                    ((WebView) v).goBack();
                    refreshWebView();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Same order as handleBack, without the exception for 4114 and 4118: video handler first, then
     * WebView history, then the default back.
     */
    @Override
    public void onBackPressed() {
        if (videoChromeClient == null || !videoChromeClient.handleBackPressed()) {
            if (!WebUrlHelper.isBackDisabled(webType) && webView != null && webView.canGoBack()) {
                webView.goBack();
                refreshWebView();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * readArguments runs before super.onCreate, so the fields that getLayoutId and isNoLoadingMode
     * read are set whenever the base class asks for them. activityContext is assigned before
     * setupPage, which uses it through syncCookies and selectTab.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        readArguments(savedInstanceState);
        super.onCreate(savedInstanceState);
        activityContext = this;
        // Registered with PayHelper here and removed in onDestroy.
        PayHelper.getInstance().addActivity(this);
        setupPage();
        if (isEventBusEnabled(webType)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Checks run in order and the first match wins. Two fixed addresses finish the page.
     * Common-web URLs reopen in a new instance. URLs that openTaobao handles go to the external
     * app. Cookies are synced before the download check. Type 4150 sends its payment scheme to
     * ACTION_VIEW and loads everything else with a Referer header. Remaining http, https and file
     * URLs are loaded by the view. Any other scheme goes to ACTION_VIEW.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.equals("http://www.school-portal.example/") || url.equals("http://reading.partner.example/")) {
            finish();
            return true;
        }
        if (WebUrlHelper.isCommonWebUrl(url)) {
            openCommonWeb(url);
            return true;
        }

        if (WebUrlHelper.isTaobaoUrl(url)) {
            openTaobao(url);
            return true;
        }

        // Cookies are written for the target before it is downloaded or loaded by any later
        // branch.
        syncCookies(getActivityContext(), url);

        if (downloadFile(activityContext, url)) {
            return true;
        }

        if (webType == 4150) {
            if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent Intentweixin = new Intent();
                    Intentweixin.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    Intentweixin.setData(content_url);
                    startActivity(Intentweixin);
                } catch (ActivityNotFoundException e) {
                    showToast("请安装微信最新版！");
                }
                return true;
            } else {
                // A new header map is built on each call to carry the fixed payment Referer.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", "http://pay.school-portal.example");
                view.loadUrl(url, extraHeaders);
                return true;
            }
        }

        if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
            // The view loads the URL explicitly, and false is still returned.
            view.loadUrl(url);
            return false;
        }
        // Any other scheme is handed to the system. An exception, such as no app for the scheme,
        // is swallowed and true is returned.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * Unregisters from EventBus and PayHelper, pairing with the registrations in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isEventBusEnabled(webType)) {
            EventBus.getDefault().unregister(this);
        }
        PayHelper.getInstance().removeActivity(this);
    }

    /**
     * Acts only when the event's pageId equals this page's open time, so other open pages ignore
     * results meant for a different page. Result code 0 loads the "pay_success_url" parameter or,
     * if that is empty, a default success page. Any other code loads the error page.
     */
    public void onEvent(PayResultEvent event) {
        if (event.pageId == getOpenTime()) {
            String url;

            // 支付成功
            if (event.resultCode == 0) {
                url = (String) getParam("pay_success_url");
                if (TextUtils.isEmpty(url)) {
                    // 如果Pay Activity的Extra中没有支付成功页面，则跳转到默认的支付成功页面
                    url = "http://pay.school-portal.example/phonepay/success.jsp";
                }
            } else {
                url = "http://pay.school-portal.example/phonepay/errors.jsp";
            }

            loadUrl(url);
        }
    }

    /**
     * 微信回调会收到此事件
     */
    public void onEvent(WxShareEvent event) {
        // 微信回调
        String channel = event.channel;
        // The channel is inserted between single quotes unchanged, then run through executeJs.
        String js = "onWxSharedReq('" + channel + "')";
        executeJs(js);
    }

    /** 网页要求改标题(resetWebTitle)：只改打开着的页面的标题栏 */
    public void onEvent(final WebTitleBarEvent event) {
        // EventBus may deliver on another thread, so the change is posted to the UI thread. A
        // paused page keeps its title.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    titleView = (TextView) findViewById(R.id.title);
                    titleView.setText(event.title);
                }
            }
        });
    }

    /**
     * Applies a title bar description from JSON. showTitleBar defaults to true, the other flags to
     * false and the strings to empty. A non-empty backUrl replaces the back button's handleBack
     * listener with one that opens backUrl in a new instance with webTitle set. rightShow reveals
     * the right action area, whose click opens rightUrl with nextTitle and showNextTitle, plus an
     * optional icon and text. Malformed JSON is logged and the bar is left unchanged.
     */
    public void onEvent(final TitleBarEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject object = new JSONObject(event.json);
                    final String backUrl = object.optString("backUrl");
                    final String title = object.optString("title");
                    boolean showTitleBar = object.optBoolean("showTitleBar", true);
                    boolean rightShow = object.optBoolean("rightShow");
                    String rightIcon = object.optString("rightIcon");
                    String rightTxt = object.optString("rightTxt");
                    final String rightUrl = object.optString("rightUrl");
                    final boolean showNextTitle = object.optBoolean("showNextTitle");
                    final String nextTitle = object.optString("nextTitle");
                    if (showTitleBar) {
                        findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.header_layout).setVisibility(View.GONE);
                    }
                    if (!StringUtil.isEmpty(backUrl)) {
                        ImageButton imageBtnLeft = (ImageButton) findViewById(R.id.image_btn_left);
                        imageBtnLeft.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activityContext, UXinPublicWebActivity.class);
                                intent.putExtra("title", title);
                                intent.putExtra("url", backUrl);
                                intent.putExtra("webTitle", true);
                                startActivity(intent);
                            }
                        });
                    }
                    if (!StringUtil.isEmpty(title)) {
                        titleView = (TextView) findViewById(R.id.title);
                        titleView.setText(title);
                    }
                    if (rightShow) {
                        LinearLayout right_action = (LinearLayout) findViewById(R.id.ll_right_action);
                        right_action.setVisibility(View.VISIBLE);
                        if (!StringUtil.isEmpty(rightUrl)) {
                            right_action.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activityContext, UXinPublicWebActivity.class);
                                    intent.putExtra("title", nextTitle);
                                    intent.putExtra("url", rightUrl);
                                    intent.putExtra("webTitle", showNextTitle);
                                    startActivity(intent);
                                }
                            });
                        }
                        if (!StringUtil.isEmpty(rightIcon)) {
                            ImageView iv_right = (ImageView) findViewById(R.id.iv_right_action);
                            iv_right.setVisibility(View.VISIBLE);
                            Glide.with(activityContext).asBitmap().load(rightIcon)
                                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                                    .into(iv_right);
                        }
                        if (!StringUtil.isEmpty(rightTxt)) {
                            TextView tv_right = (TextView) findViewById(R.id.tv_right);
                            tv_right.setText(rightTxt);
                            tv_right.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception e) {
                    LogUtil.e(e.getMessage());
                }
            }
        });
    }


    /**
     * Catch-all handler: any event that is neither a String nor an OpenPageEvent has no effect. A
     * String is read as a tab index on tab pages (pageType 4132), and that tab's raw url is loaded
     * and its button selected. An OpenPageEvent is ignored while paused. Otherwise the progress
     * dialog closes, and the page opens in a new instance with the event's bundle on success, or
     * the message is toasted.
     */
    public void onEvent(final Object object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (object instanceof String) {
                        if (pageType == 4132) {
                            // Example: the string "1" loads element 1 of tabArray and selects the
                            // child button at index 1. An index outside the array throws, and the
                            // exception is printed.
                            int selectId = StringUtil.parseInt(object);
                            String strJsonObject = tabArray.getString(selectId);
                            final JSONObject jsonObject = new JSONObject(strJsonObject);
                            loadUrl(jsonObject.getString("url"));
                            Button tabButton = (Button) tabBar.getChildAt(StringUtil.parseInt(object));
                            selectTab(tabButton);
                        }
                    } else if (object instanceof OpenPageEvent) { // 暂停页面不响应新页面
                        if (paused) {
                            return;
                        }
                        OpenPageEvent opentarget = (OpenPageEvent) object;
                        dismissProgressDialog();
                        if (opentarget.success && opentarget.bundle != null) {
                            openActivity(UXinPublicWebActivity.class, opentarget.bundle);
                        } else {
                            if (!TextUtils.isEmpty(opentarget.message)) {
                                showToast(opentarget.message);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Setting reloadOnRestart here lets onRestart know the page went through a pause before coming
     * back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        resumed = false;
        reloadOnRestart = true;
    }

    /**
     * Only pages opened with webTitle take their titles from the web content. Empty titles are
     * ignored.
     */
    @Override
    public void onReceivedTitle(String title) {
        if (showWebTitle) {
            if (titleView != null && !TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }
    }

    /**
     * After a pause, waits 200 ms and then runs onWxSharedReq(0) in the page, but only if onResume
     * has not set resumed by then.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (reloadOnRestart) {
            reloadOnRestart = false;
            (new Handler())
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!resumed) {
                                executeJs("onWxSharedReq(0)");
                            }
                        }
                    }, 200);
        }
    }

    /**
     * Clearing reloadOnRestart means a later onRestart without a new pause does nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        reloadOnRestart = false;
        resumed = true;
    }
}
