/*
 * A base fragment that hosts a PBWebView, wires two JavaScript bridges into it and reacts to its
 * page status callbacks. onCreateView asks the subclass for a layout and a web view, then
 * setupWebView registers this fragment as status listener, adds a download listener and the
 * bridges, whose calls come back through jsCallback. Pages are loaded through loadUrl or
 * loadEncodedUrl, which record the first URL as homeUrl and push the SSO cookie read in onAttach
 * into the CookieManager for that URL's cookie domain. onPageStarted arms a timer that later posts
 * message 1 to timeoutHandler, which reports an error if loading is unfinished; page finish, image
 * loads, dismissProgress and onDestroy cancel it. The hidden flag, driven by setUserVisibleHint,
 * keeps a fragment that is not visible from showing dialogs or arming timers.
 */
package com.obteria.macyandlarry.activity.base;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Toast;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.business.url.AboutHelper;
import com.obteria.macyandlarry.business.url.PageUrlBuilder;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.util.CookeiUtil;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.NetState;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.webview.PayHelper;
import com.obteria.macyandlarry.webview.WebAudioBridge;
import com.obteria.macyandlarry.webview.WebConfig;
import com.obteria.macyandlarry.webview.WebJsBridge;
import com.obteria.macyandlarry.webview.WebUrlHelper;
import com.obteria.macyandlarry.webview.WebViewCallback;
import com.obteria.macyandlarry.util.LogUtil;
import com.valrivel.common.utils.NetHelper;
import com.valrivel.common.widget.webview.PBWebView;
import com.valrivel.common.widget.webview.WebStatuListener;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseWebFragment extends BaseFragment implements
        WebStatuListener {
    /**
     * Kept so showErrorDialog does not open a second error dialog while one is still on screen.
     */
    private AlertDialog errorDialog;
    /**
     * Shared by showProgress and showWaitingDialog, which only create a dialog while this is null;
     * dismissProgress resets it to null so the next page start can show one again.
     */
    private ProgressDialog progressDialog;
    /**
     * Starts false and is set by setUserVisibleHint; while it is true, page start, finish and
     * error callbacks do nothing.
     */
    private boolean hidden;

    /**
     * A new Timer is created on every page start, because a cancelled java.util.Timer cannot
     * schedule further tasks.
     */
    private Timer timeoutTimer;
    // Checks the load progress once the page timeout has elapsed
    private Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only code 1, posted by the TimerTask in onPageStarted, is acted on; this handler is
            // also given to WebAudioBridge, and any other code falls through to default.
            switch (msg.what) {
                case 1:
                    LogUtil.d("定时器检测,当前ＷｅｂＶｉｅｗ加载进度:"
                            + webView.getProgress() + "%");
                    // Progress below 100 when the timeout fires means the page is still loading,
                    // so loading stops and code 3 is shown, which showErrorDialog maps to the
                    // service_invalid message.
                    if (webView.getProgress() < 100) {
                        LogUtil.e("page loading timeout!");
                        timeoutTimer.cancel();
                        timeoutTimer.purge();
                        webView.stopLoading();
                        showErrorDialog(3);
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Set from page script through setReloadOnResume; setUserVisibleHint(true) reloads once and
     * clears it.
     */
    private boolean reloadPending = false;

    /**
     * Starts at -1; onOpenPayPage compares it with 4121 and 4132, and any other value makes that
     * call do nothing.
     */
    public int webType = -1;

    /**
     * Receives calls from WebJsBridge; most methods post to the UI thread before touching the
     * activity, dialogs or web view, while setReloadOnResume, onErrorCode, openUrl, onPaySuccess
     * and onPhotoSelected act on the calling thread.
     */
    private WebViewCallback jsCallback = new WebViewCallback() {
        @Override
        public void onLoadHome() {
            // homeUrl is already set at this point, so loadUrl reloads it without changing it.
            loadUrl(homeUrl);
        }

        @Override
        public void closeActivity() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }

        @Override
        public void onShowLoading() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // currentFragment is set to this in onCreate; showWaitingDialog does nothing
                    // if a progress dialog already exists.
                    currentFragment.showWaitingDialog();
                }
            });
        }

        @Override
        public void onHideLoading() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentFragment.dismissProgress();
                }
            });
        }

        @Override
        public void onPayDone() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayHelper.getInstance().finishAllActivities();
                }
            });

        }

        @Override
        public void openPublicWeb(String url) {
            final String actualUrl = url;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null or empty url falls back to homeUrl; the new activity gets it under
                    // "url" together with mType 4121.
                    String newUrl = (TextUtils.isEmpty(actualUrl) ? homeUrl
                            : actualUrl);
                    Intent intent = new Intent(activity, UXinPublicWebActivity.class);
                    intent.putExtra("url", newUrl);
                    intent.putExtra("mType", 4121);
                    startActivity(intent);
                }
            });

        }

        @Override
        public void onOpenPayPage() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With webType 4121 the pay activities are closed and the 4121 page is opened
                    // in a new activity; with 4132 the home page reloads here instead.
                    if (webType == 4121) {
                        PayHelper.getInstance().finishAllActivities();
                        PageUrlBuilder pageBuilder = new PageUrlBuilder();
                        String Url = pageBuilder.getPageUrl(getContext(), 4121);
                        Intent intent = new Intent(activity, UXinPublicWebActivity.class);
                        intent.putExtra("url", Url);
                        intent.putExtra("mType", 4121);
                        startActivity(intent);
                    } else if (webType == 4132) {
                        onLoadHome();
                    }
                }
            });
        }

        @Override
        public void setReloadOnResume(boolean status) {
            // Only sets the flag; the reload happens the next time the fragment becomes visible.
            currentFragment.reloadPending = status;
        }

        @Override
        public void onErrorCode(int errorCode) {
            showErrorDialog(errorCode);
        }

        @Override
        public void onLoadStart(final String title) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // showProgress builds a dialog only when none exists, so the title is dropped
                    // if one is already showing.
                    currentFragment.showProgress(title);
                }
            });
        }

        @Override
        public void onAliPayResult(String resultStatus, String memo, String position) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.v("onAliPayResult: " + resultStatus + " : " + memo);
                    // Only resultStatus "9000" counts as success and loads position, or the fixed
                    // success page when position is empty; any other status, null included, loads
                    // the errors page.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        String filterUrl = TextUtils.isEmpty(position) ? "http://pay.example/phonepay/success.jsp" : position;
                        loadUrl(filterUrl);
                    } else {
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT)
                                .show();
                        loadUrl("http://pay.example/phonepay/errors.jsp");
                    }
                }
            });
        }

        @Override
        public void openUrl(String message) {
            activity.showToast(message);
        }

        @Override
        public void onPaySuccess(String message) {
            // Kept in params, where getParam("pay_success_url") can read it later.
            putParam("pay_success_url", message);
        }

        @Override
        public void onPhotoSelected(String id, String url) {
            if (webView != null) {
                // Both values are escaped so they stay inside the single-quoted literals, e.g. id
                // O'Neil becomes O\'Neil; a null value is concatenated as the text null.
                webView.loadUrl("javascript:usePhoto('" + escapeJs(id) + "','" + escapeJs(url) + "')");
            }
        }

        @Override
        public void onPayOpen(final String url) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // openPublicWeb posts its own runnable, so the new activity starts after the
                    // pay activities have been finished.
                    PayHelper.getInstance().finishAllActivities();
                    openPublicWeb(url);
                }
            });
        }

        @Override
        public void onResultJson(String url) {

        }

        @Override
        public void onReloadPage() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }
    };

    /**
     * While this dialog is showing, handleDownload returns true immediately so a second prompt is
     * never stacked.
     */
    private AlertDialog downloadDialog = null;

    /**
     * Free-form values kept in insertion order; nothing in this fragment reads them except through
     * getParam.
     */
    private Map<String, Object> params = new LinkedHashMap<String, Object>();

    public Object getParam(String key) {
        return params.get(key);
    }

    public void clearParams() {
        params.clear();
    }

    private String cookie;

    /**
     * Runs on attach; with no SSO info the cookie stays null and syncCookies then sets no session
     * cookie.
     */
    private void loadSsoCookie() {
        SSOAuthInfo exchange = new AboutHelper(getContext()).getSSOAuthInfo();
        if (exchange != null) {
            cookie = exchange.getCookie();
        }
    }

    public BaseFragmentActivity getBaseActivity() {
        return super.activity;
    }

    /**
     * Turns on cookie acceptance, writes the SSO cookie to the URL's cookie domain and flushes it
     * only when one exists, and always adds the device info cookies for that same domain.
     */
    protected void syncCookies(Context context, String url) {
        CookieSyncManager.createInstance(activity);
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        String domainUrl = WebUrlHelper.getCookieDomain(url);
        LogUtil.i("sync Cookies Domain: " + domainUrl);
        if (!TextUtils.isEmpty(cookie)) {
            manager.setCookie(domainUrl, cookie);
            CookieSyncManager.getInstance().sync();
        }
        CookeiUtil.addDeviceInfoCookei(domainUrl, manager);
    }

    protected void showProgress(String message) {
        if (this.progressDialog == null) {
            this.progressDialog = activity.createProgressDialog(null, message, null);
        }
    }

    /**
     * The first URL loaded becomes homeUrl and later calls leave it alone; cookies are synced
     * against the raw URL before the formatted one is loaded, and nothing happens while webView is
     * null.
     */
    public void loadUrl(String homeUrl) {
        if (webView != null) {
            if (TextUtils.isEmpty(this.homeUrl)) {
                this.homeUrl = homeUrl;
            }
            String url = WebUrlHelper.formatUrl(homeUrl);
            syncCookies(getContext(), homeUrl);
            webView.loadUrl(url);
        }
    }

    /**
     * Same flow as loadUrl, but the loaded address comes from WebUrlHelper.buildEncodedUrl.
     */
    public void loadEncodedUrl(String homeUrl) {
        if (webView != null) {
            if (TextUtils.isEmpty(this.homeUrl)) {
                this.homeUrl = homeUrl;
            }
            String url = WebUrlHelper.buildEncodedUrl(homeUrl);
            syncCookies(getContext(), homeUrl);
            webView.loadUrl(url);
        }
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    /**
     * The script is sent as given, so callers must escape any values placed inside string
     * literals.
     */
    public void runJavascript(String script) {
        if (webView != null) {
            webView.loadUrl("javascript:" + script);
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Null until onCreate runs; jsCallback reaches the dialogs and reloadPending through it.
     */
    private BaseWebFragment currentFragment;

    /**
     * Inflated in onCreateView before createWebView is called.
     */
    protected abstract int getLayoutId();

    /**
     * Receives the inflated layout; if it returns null, setupWebView skips all wiring and the load
     * methods do nothing.
     */
    protected abstract PBWebView createWebView(View layout);

    /**
     * Set by the first loadUrl or loadEncodedUrl; used as the fallback page and as the cookie
     * domain reference in shouldOverrideUrlLoading.
     */
    protected String homeUrl;
    /**
     * When non-empty, onSaveInstanceState writes it into the intent's "url" extra.
     */
    protected String currentUrl;

    protected WebJsBridge jsInterface;
    protected PBWebView webView;
    protected WebAudioBridge speechInterface;


    protected void showWaitingDialog() {
        if (progressDialog == null) {
            progressDialog = activity.showProgressDialog(R.string.waiting);
        }
    }

    /**
     * Also cancels the timeout timer, so hiding the loader ends the timeout check for the current
     * load.
     */
    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
    }

    @TargetApi(11)
    protected void showErrorDialog(int errorCode) {
        // The activity's progress dialog is closed before the isAdded check, so it goes away even
        // when this fragment is detached.
        activity.dismissProgressDialog();

        if (!isAdded()) {
            return;
        }

        // A new dialog is built only when none exists or the last one is closed; code 1 gives the
        // network message, 2 to 4 the service message, and any other code an empty message.
        if (errorDialog == null || !errorDialog.isShowing()) {
            String message = "";
            switch (errorCode) {
                case 2:
                case 3:
                case 4:
                    message = getString(R.string.service_invalid);
                    break;
                case 1:
                    message = getString(R.string.net_invalid);
                    break;
            }

            errorDialog = new AlertDialog.Builder(getActivity(),
                    AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.welcom_tip).setMessage(message)
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            // Tapping outside does not close it; the 返回 button dismisses it.
            errorDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        loadSsoCookie();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured so jsCallback's runnables can reach this fragment's dialogs and fields.
        currentFragment = this;
        // Keeps the soft keyboard hidden when the window first takes focus.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the XML root's layout parameters are not resolved against
        // a container here.
        View layout = inflater
                .inflate(getLayoutId(), null);
        webView = createWebView(layout);
        setupWebView(webView);
        return layout;
    }

    protected void setupWebView(PBWebView webView) {
        if (null != webView) {
            // From here on this fragment receives onPageStarted, onPageFinished, onLoadResource
            // and error callbacks.
            webView.setStatusListener(this);
            webView.setDownloadListener(new DownloadListener() {

                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype, long contentLength) {

                    // Only URLs that StringUtil.isCommonUrl accepts reach handleDownload, and its
                    // result is ignored here.
                    if (StringUtil.isCommonUrl(url)) {
                        handleDownload(activity, url);
                    }
                }

            });

            jsInterface = new WebJsBridge(activity, webView, jsCallback);
            // Page scripts reach the bridges under UXinJSInterface and UXinJSInterfaceSpeech;
            // onDestroy removes both names.
            webView.addJavascriptInterface(jsInterface, "UXinJSInterface");
            speechInterface = new WebAudioBridge(activity, webView, timeoutHandler);
            webView.addJavascriptInterface(speechInterface,
                    "UXinJSInterfaceSpeech");
        }
    }

    @TargetApi(11)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled and pending code 1 messages are dropped so no timeout check
        // touches the web view after destroy.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
        timeoutHandler.removeMessages(1);
        if (null != webView) {
            webView.removeJavascriptInterface("UXinJSInterface");
            webView.removeJavascriptInterface("UXinJSInterfaceSpeech");
        }

    }

    @TargetApi(11)
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The "url" extra is only updated when the intent already has extras; all extras are then
        // copied into outState, so the saved state carries the last page URL.
        if (!TextUtils.isEmpty(currentUrl)) {
            if (null != activity
                    .getIntent().getExtras()) {
                activity
                        .getIntent()
                        .putExtra("url", currentUrl);
            }
        }
        if (null != activity.getIntent()
                && null != activity.getIntent()
                .getExtras()) {
            outState.putAll(activity.getIntent()
                    .getExtras());
        }
        super.onSaveInstanceState(outState);
    }

    protected boolean shouldShowTitleBar() {
        return false;
    }

    @TargetApi(11)
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // indexOf greater than 0 means a match at position 0 is ignored; once images load, the
        // loader hides unless kept and the timeout is cancelled, so a page already drawing images
        // is not reported as timed out.
        if (url.indexOf(".jpg") > 0 || url.indexOf(".png") > 0) {
            LogUtil.i("onLoadResource->start load pictrues...");
            if (!shouldKeepProgress()) {
                dismissProgress();
            }
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
            }
        }
    }

    protected boolean shouldKeepProgress() {
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Ignored while hidden, so a timer armed before hiding keeps running.
        if (!hidden) {
            if (!shouldKeepProgress()) {
                dismissProgress();
            }
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
            }
            LogUtil.i("onPageFinished");
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.i("onPageStarted->url: " + url);
        if (!hidden) {
            // Audio from the previous page is stopped, and the waiting dialog appears only when
            // the web view shows no progress bar of its own.
            stopSpeech();
            if (webView == null || !webView.isShowProgressBar()) {
                showWaitingDialog();
            }
            // Cancelling the old timer first means only the latest page load is timed; the
            // TimerTask runs on the timer thread and posts code 1 so the check runs on the
            // handler's thread.
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
            }
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    timeoutHandler.sendMessage(message);
                }
            }, WebConfig.LOAD_TIMEOUT_MILLIS);
        }
    }

    @Override
    public void onProgressChanged(int newProgress) {
    }

    @Override
    public void onReceivedTitle(String title) {
    }

    @Override
    public void onRecevieError(WebView view, int errorCode,
                               String description, String failingUrl) {
        // The WebView's own error code is only logged; the dialog code is 2 when the network is
        // available and 1 when it is not.
        LogUtil.e("error code: " + Integer.toString(errorCode) + "| Info: "
                + description);
        if (hidden) {
            return;
        }
        activity.dismissProgressDialog();

        if (NetHelper.isNetworkAvailable(getContext())) {
            showErrorDialog(2);
        } else {
            showErrorDialog(1);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Cookies are re-synced only for links in the same cookie domain as homeUrl, so pages on
        // other domains do not get the SSO cookie.
        if (!TextUtils.isEmpty(homeUrl) && TextUtils.equals(
                WebUrlHelper.getCookieDomain(homeUrl),
                WebUrlHelper.getCookieDomain(url))) {
            syncCookies(getContext(), url);
        }
        // A handled file returns true so the WebView does not navigate; otherwise the view loads
        // the URL itself and false is returned.
        if (handleDownload(this.getActivity(), url)) {
            return true;
        } else {
            view.loadUrl(url);
            return false;
        }
    }

    // Returns true when the url points to a file that was downloaded, opened or rejected here
    protected boolean handleDownload(Context context, String url) {
        boolean handled = false;

        // getString below requires an attached fragment, so a detached one reports nothing
        // handled.
        if (!isAdded()){
            return handled;
        }

        // Boolean.valueOf gives true only for the text "true" in any case; any other resource
        // value turns the prompt off.
        boolean showDownloadTip = Boolean.valueOf(getString(R.string.show_not_wifi_download_tip));
        try {
            String fileType = StringUtil.patternType(url);

            // Videos download straight away; documents open directly when a local file matches the
            // GBK-decoded URL, otherwise they are prompted for or opened; unsupported types only
            // toast, and any other type returns false.
            if (ActivityDelayHelper.isVideoType(fileType)) {
                ActivityDelayHelper.startDownload(context, url);
                handled = true;
            } else if (ActivityDelayHelper.isDocumentType(fileType)) {
                if (FileUtil.checkFileByUrl(FileUtil
                        .gbkStrDecode(url))) {
                    ActivityDelayHelper.openDocument(context,
                            FileUtil.getFileNameByUrlOrginal(FileUtil
                                    .gbkStrDecode(url)), url);
                    handled = true;
                } else {

                    if (null != downloadDialog
                            && downloadDialog.isShowing()) {
                        // Returns true while a prompt is up, so the WebView does not load the
                        // document in the meantime.
                        return true;
                    }

                    if (showDownloadTip) {
                        int messageId;
                        // The prompt text differs between Wi-Fi and other connections so the user
                        // can weigh the download cost.
                        if (NetState.getInstance().isWifiConnected(context)) {
                            messageId = R.string.hint_download_wifi;
                        } else {
                            messageId = R.string.hint_download_not_wifi;
                        }

                        downloadDialog = new AlertDialog.Builder(activity)
                                .setTitle("提示")
                                .setMessage(messageId)
                                .setPositiveButton(
                                        "打开",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                ActivityDelayHelper
                                                        .openDocument(context,
                                                                FileUtil.getFileNameByUrlOrginal(FileUtil
                                                                        .gbkStrDecode(url)),
                                                                url);
                                            }
                                        })
                                .setNeutralButton(
                                        "下载",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                ActivityDelayHelper
                                                        .startDownload(context,
                                                                url);
                                            }
                                        })
                                .setNegativeButton(
                                        "取消",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                    } else {
                        // With the prompt turned off, the document is opened without asking.
                        ActivityDelayHelper.openDocument(context,
                                FileUtil.getFileNameByUrlOrginal(FileUtil
                                        .gbkStrDecode(url)), url);
                    }
                    handled = true;
                }
            } else if (ActivityDelayHelper.isUnsupportedType(fileType)) {
                activity.showToast("不支持此种类型文件");
                handled = true;
            }

        } catch (Exception e) {
            // handled keeps the value it had when the exception was thrown, so a failure inside
            // startDownload or openDocument returns false and the WebView loads the URL itself.
            e.printStackTrace();
            LogUtil.e(e);
        }

        return handled;
    }

    /**
     * Does nothing before setupWebView has created the speech bridge.
     */
    protected void stopSpeech() {
        if (null != speechInterface) {
            speechInterface.stopAudio();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible resumes the web view, clears hidden and performs a pending reload once;
        // becoming invisible dismisses the activity's progress dialog, pauses the web view, stops
        // audio and sets hidden.
        if (isVisibleToUser) {
            if (null != webView) {
                webView.onResume();
            }
            hidden = false;
            if (reloadPending && webView != null) {
                webView.reload();
                reloadPending = false;
            }
        } else {
            if (activity != null) {
                activity.dismissProgressDialog();
            }
            if (null != webView) {
                webView.onPause();
            }
            stopSpeech();
            hidden = true;
        }
        // The superclass is told only after this fragment's own state has been updated.
        super.setUserVisibleHint(isVisibleToUser);
    }
}
