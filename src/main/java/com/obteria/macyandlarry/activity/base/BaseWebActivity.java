/*
 * Provides an abstract activity base that hosts a PBWebView, connects it to two JavaScript
 * bridges, and manages the loading dialog, the load timeout, error dialogs and file downloads
 * around page loads. Subclasses supply the layout and the web view. onCreate calls createWebView
 * and passes the result to initWebView, which registers this activity as status listener, sets a
 * download listener and adds the bridges. While the activity is not paused, onPageStarted shows a
 * loading dialog and arms a one-shot timer whose message reaches timeoutHandler; onPageFinished,
 * image loads, hideLoading and onDestroy cancel that timer. Actions requested by page scripts
 * arrive through webCallback, and most of its handlers hop to the UI thread before touching views
 * or starting activities.
 */
package com.obteria.macyandlarry.activity.base;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Toast;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.business.url.PageUrlBuilder;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.NetState;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.webview.PayHelper;
import com.obteria.macyandlarry.webview.WebAudioBridge;
import com.obteria.macyandlarry.webview.WebConfig;
import com.obteria.macyandlarry.webview.WebJsBridge;
import com.obteria.macyandlarry.webview.WebViewCallback;
import com.obteria.macyandlarry.widget.LoadingDialog;
import com.valrivel.common.utils.NetHelper;
import com.valrivel.common.widget.webview.PBWebView;
import com.valrivel.common.widget.webview.WebStatuListener;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 包含webView控件的基类，用于处理基本交互、控制问题
 */
public abstract class BaseWebActivity extends BaseActivity implements WebStatuListener {

    /**
     * Message code the load timer sends to timeoutHandler; the handler acts on no other value.
     */
    static final int LOAD_TIMEOUT = 1;

    /**
     * A cancelled java.util.Timer can't schedule again, so onPageStarted builds a new one for
     * every page start instead of reusing this one.
     */
    private Timer loadTimer;

    /**
     * 继承该类的Activity对应的目标activity
     */
    private BaseWebActivity activity;

    protected PBWebView webView;
    protected WebJsBridge jsBridge;
    /**
     * Shares timeoutHandler with the page-load timer. It is paused and resumed with the activity
     * and released on each page start and in onDestroy.
     */
    protected WebAudioBridge speechBridge;

    /**
     * 标识页面不在活动状态
     */
    private boolean paused;

    /**
     * Activity收到网络异常的提示框
     */
    private AlertDialog errorDialog;

    // 记录每个activity被打开时候的时间
    private long openTime;

    /**
     * 当前访问路径
     */
    protected String currentUrl;

    /**
     * 页面类型
     */
    public int pageType = -1;

    /**
     * 用于打开页面后进行保存的自定义参数
     */
    private Map<String, Object> params = new LinkedHashMap<String, Object>();

    /**
     * Non-null from showLoading until hideLoading or onPageFinished dismisses it; showLoading
     * checks it, so repeated calls never stack dialogs.
     */
    private LoadingDialog loadingDialog;

    /**
     * 等待是否超时处理
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A no-argument Handler binds to the Looper of the thread that constructed this
            // activity, so the timer thread's message is handled here, where views may be touched.
            switch (msg.what) {
                case LOAD_TIMEOUT:
                    LogUtil.d("定时器检测,当前ＷｅｂＶｉｅｗ加载进度:" + webView.getProgress() + "%");
                    // Progress below 100 when the timer fires, for example 60, means the page is
                    // still loading and counts as a timeout; a page already at 100 is left alone.
                    if (webView.getProgress() < 100) {
                        LogUtil.e("page loading timeout!");
                        loadTimer.cancel();
                        loadTimer.purge();
                        // The timer is cancelled even when the activity is finishing, but no
                        // dialog is opened on a closing window. Type 3 selects the service-error
                        // message.
                        if (!isFinishing()) {
                            webView.stopLoading();
                            showErrorDialog(3);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Set by page scripts through webCallback.setReloadOnResume. onResume reloads once and then
     * clears it, so one request causes one reload.
     */
    private boolean reloadOnResume = false;


    /**
     * 设置页面打开时间
     *
     * @param openTime
     */
    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }


    /**
     * 获取页面打开时间
     *
     * @return
     */
    public long getOpenTime() {
        return openTime;
    }


    /**
     * 传入已经创建好的WebView对象，以便进行相关的配置，其中有：
     * 1.设置网页加载状态监听器;
     * 2.设置HTTP应答文件回调方法;
     * 3.添加可供Javascript调用的APP接口对象;
     *
     * @param webView
     */
    protected void initWebView(PBWebView webView) {
        // A null web view leaves both bridges null, which the audio helpers tolerate by checking
        // speechBridge before use.
        if (webView != null) {
            webView.setStatusListener(this);
            webView.setDownloadListener(new DownloadListener() {

                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // Only URLs that StringUtil.isCommonUrl accepts reach downloadFile; any other
                    // download request is dropped with no feedback, and downloadFile's return
                    // value is ignored here.
                    if (StringUtil.isCommonUrl(url)) {
                        downloadFile(activity, url);
                    }
                }
            });

            jsBridge = new WebJsBridge(this, webView, webCallback);
            // These two names are the global objects that page scripts call. onDestroy removes the
            // same two names, so renaming one means changing both places.
            webView.addJavascriptInterface(jsBridge, "UXinJSInterface");

            speechBridge = new WebAudioBridge(this, webView, timeoutHandler);
            webView.addJavascriptInterface(speechBridge, "UXinJSInterfaceSpeech");
        }
    }


    /**
     * Receives the actions the JavaScript bridge requests. Most handlers wrap their work in
     * activity.runOnUiThread, relying on activity having been set in onCreate before initWebView
     * created the bridge.
     */
    private WebViewCallback webCallback = new WebViewCallback() {
        @Override
        public void openPublicWeb(final String url) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty url falls back to the first URL this activity loaded, as recorded
                    // by loadUrl.
                    String matchUrl = url;
                    if (TextUtils.isEmpty(url)) {
                        matchUrl = BaseWebActivity.this.url;
                    }
                    Intent intent = new Intent(activity, UXinPublicWebActivity.class);
                    intent.putExtra("url", matchUrl);
                    // The page type extra 4121 is the same value that onOpenPayPage compares
                    // pageType against.
                    intent.putExtra("mType", 4121);
                    startActivity(intent);
                }
            });
        }

        @Override
        public void onResultJson(final String json) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent date = new Intent();
                    date.putExtra("chapterJson", json);
                    // Hands the JSON back to the caller under chapterJson with result code 5, then
                    // closes this page.
                    BaseWebActivity.this.setResult(5, date);
                    BaseWebActivity.this.finish();
                }
            });
        }

        @Override
        public void openUrl(String url) {
            // Shows the URL as a toast only; no navigation takes place.
            showToast(url);
        }

        @Override
        public void setReloadOnResume(boolean reloadOnResume) {
            activity.reloadOnResume = reloadOnResume;
        }

        @Override
        public void onAliPayResult(final String ret, final String resultStatus, final String result) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.v("onAliPayResult: " + ret + " : " + resultStatus);
                    // Only a ret of "9000" takes the success branch. Every other value, null
                    // included, since TextUtils.equals accepts null, shows the failure toast and
                    // loads the fixed failure page.
                    if (TextUtils.equals(ret, "9000")) {
                        Toast.makeText(BaseWebActivity.this.activity, "支付成功", Toast.LENGTH_SHORT).show();

                        String successUrl;
                        // An empty result loads the fixed success page; otherwise result itself is
                        // the URL to load.
                        if (TextUtils.isEmpty(result)) {
                            successUrl = "http://pay.payment.example/phonepay/success.jsp";
                        } else {
                            successUrl = result;
                        }
                        loadUrl(successUrl);
                    } else {
                        Toast.makeText(BaseWebActivity.this.activity, "支付失败", Toast.LENGTH_SHORT).show();
                        loadUrl("http://pay.payment.example/phonepay/errors.jsp");
                    }
                }
            });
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

        @Override
        public void onShowLoading() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });
        }

        @Override
        public void onLoadStart(final String url) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onLoadStart(url);
                }
            });
        }

        @Override
        public void onLoadHome() {
            // Returns to the first URL recorded by loadUrl, not to the page currently shown.
            loadUrl(url);
        }

        @Override
        public void onPaySuccess(String url) {
            // Only stores the URL in params under pay_success_url, where getParam can read it
            // later.
            putParam("pay_success_url", url);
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
        public void onHideLoading() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }

        @Override
        public void onErrorCode(int code) {
            // The code goes to showErrorDialog unchanged: 1 gives the network message, 2 to 4 the
            // service message, and any other value an empty message.
            showErrorDialog(code);
        }

        @Override
        public void onPayOpen(final String url) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayHelper.getInstance().finishAllActivities();
                    // Reuses openPublicWeb, so an empty url here also falls back to the first
                    // loaded URL.
                    openPublicWeb(url);
                }
            });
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
        public void onPhotoSelected(String photoname, String path) {
            if (webView != null) {
                // Both values go through toJsLiteral before being placed in single quotes, so a
                // quote or backslash in a name can't close the string literal early. Nothing
                // happens when there is no web view.
                webView.loadUrl("javascript:usePhoto('" + toJsLiteral(photoname) + "','" + toJsLiteral(path) + "')");
            }
        }

        @Override
        public void onOpenPayPage() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // pageType starts at -1. For 4121 the handler opens a fresh page whose URL
                    // PageUrlBuilder builds, for 4132 it goes back to the first loaded URL, and
                    // for any other value it does nothing.
                    if (pageType == 4121) {
                        PayHelper.getInstance().finishAllActivities();
                        //页面打开
                        PageUrlBuilder builder = new PageUrlBuilder();
                        String url = builder.getPageUrl(getContext(), 4121);
                        Intent intent = new Intent(activity, UXinPublicWebActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("mType", 4121);
                        startActivity(intent);
                    } else if (pageType == 4132) {
                        onLoadHome(); // 页面回退
                    }
                }
            });
        }
    };


    /**
     * Escapes a string for use inside a JavaScript string literal. ASCII letters, digits and the
     * characters / . _ - pass through; every other UTF-16 unit becomes a backslash, a u and four
     * hex digits. For example, the input a b' keeps a and b, while the space becomes u0020 and the
     * apostrophe becomes u0027, each after a backslash. A null value becomes the text null.
     */
    private static String toJsLiteral(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '/' || c == '.' || c == '_' || c == '-') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                // Integer.toHexString gives no leading zeros, so short codes are padded. A char
                // never exceeds FFFF, so the result always has four digits; a space gives 20,
                // which is padded to 0020.
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * WebView页面加载过程中提示
     */
    protected void showLoading() {

        // If the activity is finishing, the dialog is created but not shown.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.web_loading_dialog);

            if (!isFinishing()) {
                loadingDialog.show();
            }

        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void hideLoading() {
        // clear the close loading
        if (loadingDialog != null && !isDestroyed() && !isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // Hiding the indicator also disarms the current page's timeout, so a page whose loading
        // was hidden early is not reported as timed out.
        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer.purge();
        }
    }

    /**
     * 页面加载出错时的异常提示框<br>
     * 1：网络异常，2、3、4：服务异常<br>
     * 报错后缺省操作为关闭当前Activity返回；
     * 不希望报错后关闭页面可重载shouldFinishOnError函数返回false
     *
     * @param type
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void showErrorDialog(int type) {
        this.dismissProgressDialog();

        // At most one error dialog is shown at a time; an error arriving while one is visible is
        // dropped, along with its type.
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                return;
            }
        }

        // Types other than 1 to 4 leave the message empty but still show the dialog with its title
        // and back button.
        String msg = "";

        switch (type) {
            case 2:
                msg = getString(R.string.service_invalid);
                break;
            case 3:
                msg = getString(R.string.service_invalid);
                break;
            case 4:
                msg = getString(R.string.service_invalid);
                break;
            case 1:
                msg = getString(R.string.net_invalid);
                break;
            default:
                break;
        }

        Builder builder = new Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.welcom_tip).setMessage(msg).setNegativeButton("返回", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Subclasses that override shouldFinishOnError to return false keep the page open
                // after the button is pressed.
                if (shouldFinishOnError())
                    finish();
            }
        });


        errorDialog = builder.show();

        // Touches outside the dialog are ignored. The back key can still cancel it, which closes
        // the dialog without running the button's finish step.
        errorDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 报错后是否关闭本页面
     *
     * @return
     */
    protected boolean shouldFinishOnError() {
        return true;
    }

    /**
     * 载入页面url，子类可覆盖并做前期数据处理
     *
     * @param url
     */
    public void loadUrl(String url) {
        // Without a web view the call is dropped and url stays unset. The first non-empty URL
        // passed here becomes url, the home page used by onLoadHome and openPublicWeb; later calls
        // only navigate.
        if (webView != null) {
            if (TextUtils.isEmpty(this.url)) {
                this.url = url;
            }
            webView.loadUrl(url);
        }
    }

    /**
     * 首次载入的页面url
     */
    protected String url;

    /**
     * 获取Activity内容布局文件id
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * 创建WebBiew对象
     *
     * @return
     */
    protected abstract PBWebView createWebView();

    /**
     * 页面加载时是否保持等待显示的状态（不隐藏）<br/>
     * 默认不保持
     *
     * @return 是否保持
     */
    protected boolean shouldKeepLoading() {
        // Returning true skips the hideLoading calls in onLoadResource and onPageFinished; the
        // load timer is cancelled in both anyway.
        return false;
    }

    protected void onLoadStart(String url) {
        // Also reached from page scripts through webCallback.onLoadStart, so overriding this
        // changes that path too.
        showLoading();
    }


    /**
     * 是否自动重载
     *
     * @return
     */
    protected boolean isAutoReloadEnabled() {
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }


    @Override
    public void onProgressChanged(final int progress) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initWebView, because the download listener and webCallback both go
        // through activity.
        activity = this;
        // Registers this page with PayHelper; onDestroy removes it, so finishAllActivities only
        // sees pages that are still alive.
        PayHelper.getInstance().addActivity(BaseWebActivity.this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(getLayoutId());
        // Called after setContentView, so a subclass can look up the web view from the layout it
        // returned.
        webView = createWebView();

        //当前被打开窗口所需要配置的参数
        initWebView(webView);

        // The open time doubles as the window id written to the log.
        setOpenTime(System.currentTimeMillis());
        LogUtil.i("Open window id: " + getOpenTime());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onDestroy() {
        // Audio, the error dialog, the timer and any queued timeout are all cleaned up before the
        // superclass tears down, so a late timeout can't open a dialog on a destroyed activity.
        releaseSpeech();
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer.purge();
        }
        // A timer that already fired may have queued LOAD_TIMEOUT, and cancelling the timer can't
        // recall that message, so the queue is cleared as well.
        timeoutHandler.removeMessages(LOAD_TIMEOUT);
        super.onDestroy();
        PayHelper.getInstance().removeActivity(BaseWebActivity.this);

        if (webView != null) {
            webView.removeJavascriptInterface("UXinJSInterface");
            webView.removeJavascriptInterface("UXinJSInterfaceSpeech");
        }
    }


    /**
     * 资源加载时检测png与jpg图片，删除等待效果
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        // Matches any URL that contains .jpg or .png after its first character. The first image
        // load is taken as a sign the page is usable, so it hides the indicator and disarms the
        // timeout.
        if (url.indexOf(".jpg") > 0 || url.indexOf(".png") > 0) {
            if (!shouldKeepLoading()) {
                hideLoading();
            }

            if (loadTimer != null) {
                loadTimer.cancel();
                loadTimer.purge();
            }
        }
    }

    /**
     * 停止加载网页页面，并清除等待页面效果
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onPageFinished(WebView view, String url) {
        // Finish events that arrive while paused are ignored, which leaves the dialog and timer as
        // they were.
        if (!paused) {

            if (!shouldKeepLoading()) {
                hideLoading();
            }

            //确保关闭力度足够
            if (loadTimer != null) {
                loadTimer.cancel();
                loadTimer.purge();
            }

            // clear the close loading
            if (loadingDialog != null && !isDestroyed() && !isFinishing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }


        }

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.i("onPageStarted->url: " + url);

        // Starting a new page first stops any audio the previous page was playing.
        if (!paused) {
            //切换页面前有可能播放的声音被停止
            releaseSpeech();

            //未显示自带进度条时显示等待
            if (webView == null || !webView.isShowProgressBar())
                showLoading();// 默认进入页面等待显示

            //防止动作过快，在timer结束前就触发新的onPageStarted事件
            if (loadTimer != null) {
                loadTimer.cancel();
                loadTimer.purge();
            }
            // Replaces the cancelled timer for this page start; a rapid second start cancels the
            // first timer above, so only the latest page can time out.
            loadTimer = new Timer();
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so it only posts a message; the UI
                    // work happens in timeoutHandler.
                    Message message = new Message();
                    message.what = LOAD_TIMEOUT;
                    timeoutHandler.sendMessage(message);
                }
            };

            // Fires once after WebConfig.LOAD_TIMEOUT_MILLIS unless a finish, an image load,
            // hideLoading or onDestroy cancels it first.
            loadTimer.schedule(task, WebConfig.LOAD_TIMEOUT_MILLIS);// 超时弹出超时警告
        }
    }

    @Override
    public void onReceivedTitle(String title) {

    }

    /**
     * 页面加载出错时根据网络状态弹出提示
     */
    @Override
    public void onRecevieError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtil.e("error code: " + Integer.toString(errorCode) + "| Info: " + description);
        if (!paused) {
            this.dismissProgressDialog();
            // With a network available the failure is treated as a service error (type 2); without
            // one it is shown as a network error (type 1).
            if (NetHelper.isNetworkAvailable(getContext())) {
                showErrorDialog(2);
            } else {
                showErrorDialog(1);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onPause() {
        this.dismissProgressDialog();
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        pauseAudio();
        // Set after the web view and audio are paused; from here on, page-start, finish and error
        // callbacks do nothing until onResume clears it.
        paused = true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        resumeAudio();
        paused = false;

        // Runs after paused is cleared, so the reload's page events are handled normally.
        if (reloadOnResume && webView != null) {
            webView.reload();
            reloadOnResume = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the page currently shown under url in the launch extras, replacing the original
        // URL, so a recreated activity opens where the user was.
        if (!TextUtils.isEmpty(currentUrl)) { // 将当前URL保存
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                bundle.putString("url", currentUrl);
                // getExtras()返回的是副本，需写回Intent
                getIntent().putExtras(bundle);
            }
        }
        // 参数赋值完成之后再调用super.onSaveInstanceState
        Bundle bundle = getIntent().getExtras();
        // Copies every launch extra, including the url just updated, into the saved state.
        if (bundle != null) {
            outState.putAll(bundle);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 获取对应key的值
     *
     * @param key
     * @return
     */
    public Object getParam(String key) {
        return params.get(key);
    }

    /**
     * 存放自定义参数
     *
     * @param key
     * @param value
     */
    public void putParam(String key, Object value) {
        // LinkedHashMap keeps insertion order; putting an existing key replaces its value but
        // keeps its original position.
        params.put(key, value);
    }

    /**
     * 清空自定义参数
     */
    public void clearParams() {
        params.clear();
    }



    /**
     * 下载提示框
     */
    private AlertDialog downloadDialog = null;

    /**
     * 下载文件接口
     * @param context
     * @param url
     * @return true if the file type was handled, false otherwise
     */
    protected boolean downloadFile(final Context context, final String url) {
        // Boolean.valueOf yields true only for the text true, ignoring case; any other resource
        // value turns the traffic prompt off.
        boolean showNotWifiDownload = Boolean.valueOf(this.getString((R.string.show_not_wifi_download_tip)));
        try {
            String openType = StringUtil.patternType(url);
            // Video files are opened if already stored locally; otherwise they are downloaded,
            // either directly or after the prompt.
            if (ActivityDelayHelper.isVideoType(openType)) {
                // 处理视频下载
                if (FileUtil.checkFileByUrl(FileUtil.gbkStrDecode(url))) {
                    // 说明文件已经下载
                    File file = FileUtil.createFileByUrl(url);
                    ActivityDelayHelper.openFile(context, file, openType);
                } else {
                    // While a download prompt is open, further requests are swallowed but still
                    // reported as handled.
                    if(downloadDialog!=null&&downloadDialog.isShowing())
                        return true;
                    if (showNotWifiDownload) {// 配置文件配置需要显示网络流量提示
                        int resId = R.string.hint_download_wifi;
                        // The prompt text depends on whether Wi-Fi is connected, so users on
                        // mobile data see a different hint.
                        if (!NetState.getInstance().isWifiConnected(context)) {
                            resId = R.string.hint_download_not_wifi;
                        }

                        downloadDialog = new Builder(BaseWebActivity.this)
                                .setTitle("提示")
                                .setMessage(resId)
                                .setPositiveButton("下载", new OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ActivityDelayHelper.startDownload(context, url);
                                    }
                                })
                                .setNegativeButton("取消", new OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                    } else {
                        ActivityDelayHelper.startDownload(context, url);
                    }
                }
            } else if (ActivityDelayHelper.isDocumentType(openType)) {
                // 处理doc下载
                if (FileUtil.checkFileByUrl(FileUtil.gbkStrDecode(url))) {
                    // 说明文件已经下载
                    ActivityDelayHelper.openDocument(context,
                            FileUtil.getFileNameByUrlOrginal(FileUtil.gbkStrDecode(url)), url);
                } else {
                    if(downloadDialog!=null&&downloadDialog.isShowing())
                        return true;
                    // A document not yet on disk offers both opening it directly and downloading
                    // it.
                    if (showNotWifiDownload) {// 配置文件配置需要显示网络流量提示
                        int resId = R.string.hint_download_wifi;
                        if (!NetState.getInstance().isWifiConnected(context)) {
                            resId = R.string.hint_download_not_wifi;
                        }

                        downloadDialog = new Builder(BaseWebActivity.this)
                                .setTitle("提示")
                                .setMessage(resId)
                                .setPositiveButton("打开", new OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ActivityDelayHelper.openDocument(context, FileUtil
                                                .getFileNameByUrlOrginal(FileUtil.gbkStrDecode(url)), url);
                                    }
                                })
                                .setNeutralButton("下载", new OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ActivityDelayHelper.startDownload(context, url);
                                    }
                                })
                                .setNegativeButton("取消", new OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                    } else {
                        // Without the prompt, a document not yet on disk is opened straight away,
                        // whereas a video in the same case is downloaded.
                        ActivityDelayHelper.openDocument(context, FileUtil
                                .getFileNameByUrlOrginal(FileUtil.gbkStrDecode(url)), url);
                    }
                }
            } else if (ActivityDelayHelper.isUnsupportedType(openType)) {
                // Unsupported types only show a toast, yet still count as handled.
                showToast("不支持此种类型文件");
            } else {
                // False tells the caller that no known type matched, so nothing was shown or
                // started.
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
            // Any exception while matching or opening is logged and reported as not handled.
            return false;
        }
        return true;
    }

    protected void pauseAudio() {
        if (speechBridge != null)
            speechBridge.pauseAudio();
    }

    protected void resumeAudio() {
        if (speechBridge != null)
            speechBridge.resumeAudio();
    }

    /**
     * 释放语音播放资源
     */
    protected void releaseSpeech() {
        // Called on every page start and in onDestroy; without a bridge there is nothing to
        // release.
        if (speechBridge != null)
            speechBridge.release();
    }
}
