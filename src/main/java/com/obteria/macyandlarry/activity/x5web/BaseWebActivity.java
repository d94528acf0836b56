/*
 * Hosts a PbWebView inside an abstract activity and wires up page lifecycle callbacks, a
 * load-timeout timer, a loading dialog, error dialogs and two JavaScript interfaces. Subclasses
 * supply the layout and the web view: onCreate sets the layout and calls createWebView, then
 * setupWebView registers this activity as listener, installs a download handler and adds jsBridge
 * and speechBridge under fixed interface names. Each onPageStarted schedules a Timer task that
 * posts message 1 to timeoutHandler; if progress is still below 100 when it runs, loading stops
 * and an error dialog appears, while onPageFinished, hideLoading and image loads cancel that
 * timer. Page requests reach the activity through webCallback, which posts most of them to the UI
 * thread. The paused flag, set in onPause and cleared in onResume, turns the start, finish and
 * error callbacks into no-ops while the activity is in the background.
 */
package com.obteria.macyandlarry.activity.x5web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.activity.base.BaseActivity;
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
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebView;
import com.valrivel.common.utils.NetHelper;
import com.valrivel.weblib.weblibrary.listener.WebViewListener;
import com.valrivel.weblib.weblibrary.widget.PbWebView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses must implement getLayoutId and createWebView; the small boolean hooks near the end
 * change behaviour without overriding the lifecycle methods.
 */
public abstract class BaseWebActivity extends BaseActivity implements WebViewListener {

    protected PbWebView           webView;                          // WebView

    /**
     * True between onPause and onResume; page callbacks return early while it is set, so a load
     * that ends in the background leaves the dialog and timer untouched.
     */
    private boolean               paused;

    private AlertDialog           errorDialog;                      // 错误对话框
    private AlertDialog           downloadDialog;                   // 下载对话框
    private LoadingDialog         loadingDialog;                    // 加载指示
    /**
     * Replaced with a new Timer on every page start, because a cancelled java.util.Timer cannot
     * schedule further tasks.
     */
    private Timer                 pageTimer;
    protected WebJsBridge         jsBridge;                         // JS Bridge
    protected WebAudioBridge      speechBridge;
    protected String              homeUrl;                          // 首页url
    protected String              savedUrl;                         // 保存的url
    /**
     * Assigned to this in onCreate so the anonymous runnables in webCallback can reach the
     * activity's UI methods.
     */
    private BaseWebActivity       activity;

    /**
     * Set by the page through webCallback; onResume reloads once and then clears it.
     */
    private boolean               reloadOnResume = false;

    /**
     * Read only by onOpenPayPage; the default of -1 matches neither of its branches, so that
     * callback does nothing until pageType is assigned.
     */
    public int pageType = -1;
    
	/**
	 * Passed to setContentView before createWebView runs, so views from this layout can already be
	 * looked up there.
	 */
	protected abstract int getLayoutId();
	
	@Override
	public void onProgressChanged(int progress) {
		
	}

    // 转义后再拼入javascript字符串字面量
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash just added before each quote. Example: a'b\c becomes a\'b\\c. A null input
        // stays null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * 此处是与js交互的地方，主要是监听网页中对webview做出的如进入主页，关闭webview关闭窗口等等一些操作
     */
    private WebViewCallback webCallback = new WebViewCallback() {

        @Override
        public void closeActivity() {
            // Callbacks may arrive on a non-UI thread, so finish is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    activity.finish();
                }
            });
        }

        @Override
        public void onPayDone() {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Finishes the activities registered with PayHelper; this one registers itself
                    // in onCreate when isBridgeEnabled returns true.
                    PayHelper.getInstance().finishAllActivities();
                }
            });
        }

        @Override
        public void onShowLoading() {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    activity.showLoading();
                }
            });
        }

        @Override
        public void onLoadStart(final String url) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    activity.showLoadingForUrl(url);
                }
            });
        }

        @Override
        public void onHideLoading() {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                        activity.hideLoading();
                }
            });
        }

        @Override
        public void setReloadOnResume(boolean value) {
            // Plain field write with no thread hop; onResume reads the value later.
            activity.reloadOnResume = value;
        }

        @Override
        public void onPhotoSelected(String fileName, String file64) {
            if (webView != null) {
                // Hands the name and base64 content to the page function usePhoto as two
                // single-quoted literals; escapeJs keeps quotes inside them from ending those
                // literals.
                webView.loadUrl("javascript:usePhoto('" + escapeJs(fileName) + "','" + escapeJs(file64) + "')");
            }
        }

        @Override
        public void onErrorCode(int errorCode) {
            // Only codes 1, 2, 3, 4 and 6 map to a message text in showErrorDialog; any other code
            // produces a dialog with an empty message.
            showErrorDialog(errorCode);
        }

        @Override
        public void openUrl(String message) {
            // Only shows the given text as a toast; no page is loaded.
            showToast(message);
        }

		@Override
		public void onLoadHome() {
    		// Goes back to the first URL passed to loadUrl, or to whatever a subclass assigned to
    		// homeUrl.
    		loadUrl(homeUrl);
		}

		@Override
		public void openPublicWeb(final String url) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A null or empty URL falls back to homeUrl; the new BrowserActivity always
					// gets mType 4121.
					String targetUrl = TextUtils.isEmpty(url) ? homeUrl : url;
					Intent intent = new Intent(activity, BrowserActivity.class);
					intent.putExtra("url", targetUrl);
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
					// Only 4121 and 4132 act. 4121 clears the registered payment activities and
					// opens a fresh BrowserActivity at the URL PageUrlBuilder gives for 4121; 4132
					// loads the home URL in this same view.
					if(pageType == 4121){
						PayHelper.getInstance().finishAllActivities();
						String targetUrl = new PageUrlBuilder().getPageUrl(getHostContext(), 4121);
						Intent intent = new Intent(activity, BrowserActivity.class);
						intent.putExtra("url", targetUrl);
						intent.putExtra("mType", 4121);
						startActivity(intent);
					}else if(pageType == 4132){
						onLoadHome();
					}
				}
			});
		}

		@Override
		public void onPayOpen(final String url) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Registered activities are finished first, then openPublicWeb starts the new
					// browser; called on the UI thread, its own runOnUiThread runs at once.
					PayHelper.getInstance().finishAllActivities();
					openPublicWeb(url);
				}
			});
		}

		@Override
		public void onResultJson(final String chapterJson) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent=new Intent();
					intent.putExtra("chapterJson", chapterJson);
					// Returns result code 5 with the chapterJson extra to the caller before
					// closing.
					BaseWebActivity.this.setResult(5,intent);
					finish();
				}
			});
		}

		@Override
		public void onReloadPage() {
			activity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				// Reload is posted to the UI thread, like the other web view calls in this
    				// callback.
    				webView.reload();
    			}
    		});
		}

		@Override
		public void onPaySuccess(String callBackUrl) {
			// Stored in the attributes map for later lookup through getAttribute.
			putAttribute("pay_success_url", callBackUrl);
		}

		@Override
		public void onAliPayResult(final String resultStatus, final String resultMemo, final String callBackUrl) {
			activity.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				LogUtil.v("onAliPayResult: " + resultStatus + " : " + resultMemo);

    				// 判断resultStatus 为“9000”则代表支付成功
    				if (TextUtils.equals(resultStatus, "9000")) {
    					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
    					// An empty callback URL falls back to the fixed success page.
    					String targetUrl = TextUtils.isEmpty(callBackUrl) ? "http://pay.example/phonepay/success.jsp" : callBackUrl;
    					loadUrl(targetUrl);
    				} else {
    					// 判断resultStatus 为非"9000"则代表可能支付失败
    					Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
			            // Any status other than success goes to the fixed error page, whatever
			            // callBackUrl holds.
			            loadUrl("http://pay.example/phonepay/errors.jsp");
    				}
    			}
    		});
		}
    };
    /**
     * Created in the constructor as a LinkedHashMap, so iteration follows insertion order; a
     * repeated key overwrites the earlier value.
     */
    private Map<String, Object> attributes;
    /**
     * Set to the creation time in milliseconds in onCreate and logged for tracing.
     */
    private long                windowId;
    /**
     * Set true by onReceivedError and reset by onPageStarted; onPageFinished hides contentView
     * while it is true, and hideError leaves the content invisible.
     */
    protected boolean           errorShown     = false;
    protected View              contentView;
    protected LinearLayout      errorContainer;
    protected TextView          errorMessage;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. The
     * Timer task runs on the Timer's own thread, so posting message 1 here moves the progress
     * check onto that looper. The same handler is also given to speechBridge.
     */
    @SuppressLint("HandlerLeak")
    private Handler             timeoutHandler = new Handler() {

                                                   @Override
                                                   public void handleMessage(Message msg) {
                                                       if (msg.what == 1) {
                                                           LogUtil.d("定时器检测,当前webView:" + webView.getProgress() + "%");
                                                           // Example: if the timeout fires at 60% the timer is
                                                           // dropped, loading stops and error dialog 3 opens;
                                                           // at 100% nothing happens, since the one-shot task
                                                           // has already run.
                                                           if (webView.getProgress() < 100) {
                                                               LogUtil.e("page loading timeout!");
                                                               pageTimer.cancel();
                                                               pageTimer.purge();
                                                               // Checked after cancelling the timer so no dialog is
                                                               // attached to an activity that is closing.
                                                               if (isFinishing()) {
                                                                   return;
                                                               }
                                                               webView.stopLoading();
                                                               showErrorDialog(3); // 链接超时，等同于链接不正确
                                                           }
                                                       }
                                                       super.handleMessage(msg);
                                                   }

                                               };

    public long getWindowId() {
        return windowId;
    }

    public void setWindowId(long windowId) {
        this.windowId = windowId;
    }

    /**
     * Accessors for the shared attributes map; get returns null for a key that was never put.
     */
    public void putAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public void clearAttributes() {
        attributes.clear();
    }

    public BaseWebActivity() {
        super();
        attributes = new LinkedHashMap<String, Object>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before anything that could fire a webCallback method that dereferences it.
        this.activity = this;

        // Registration lets onPayDone and onPayOpen finish this activity; onDestroy removes it
        // whether or not it was added.
        if (isBridgeEnabled()) {
            PayHelper.getInstance().addActivity(this);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 创建并设置WebView实例
        setContentView(getLayoutId());
        // Order matters: the layout must exist before createWebView, and setupWebView returns
        // quietly if that returns null.
        webView = createWebView();
        setupWebView(webView);

        setWindowId(System.currentTimeMillis());
        LogUtil.i("Open window id: " + getWindowId());

        // 关闭按钮绑定事件
        bindCloseButton();
    }

    /**
     * The close view is optional; layouts without tv_web_close get no handler.
     */
    protected void bindCloseButton() {
        View closeButton = findViewById(R.id.tv_web_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // savedUrl is written into the intent's url extra only if the intent already carries
        // extras; all extras are then copied into outState, so recreation sees the saved URL as
        // url.
        if (!TextUtils.isEmpty(savedUrl)) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                getIntent().putExtra("url", savedUrl);
            }
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            outState.putAll(bundle);
        }

        super.onSaveInstanceState(outState);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onPause() {
        clearPendingState();
        super.onPause();
        if (webView != null) {
            webView.onPause();// 标示着WebView视图不再处于激活状态。这个API调用并不意味着WebView已经被暂停或者整个Activity回调onPause()。
        }
        pauseSpeech();
        // Set after the web view and audio are paused, so page callbacks fired from now on are
        // ignored.
        paused = true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        resumeSpeech();
        paused = false;

        // One-shot: the flag is cleared right after the reload so later resumes do not reload
        // again.
        if (reloadOnResume && webView != null) {
            webView.reload();
            reloadOnResume = false;
        }
    }

    /**
     * 释放webview，在释放webview之前先移除jsBridge
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onDestroy() {
        // Audio, the error dialog, the timer and any queued timeout message are all cleared before
        // super.onDestroy, so a late timeout cannot reach the web view after it is destroyed.
        stopSpeech();
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        if (pageTimer != null) {
            pageTimer.cancel();
            pageTimer.purge();
        }
        timeoutHandler.removeMessages(1);

        super.onDestroy();
        // 从WebView注册表中注销
        PayHelper.getInstance().removeActivity(this);
        // Removes the interfaces under the same names added in setupWebView before the view is
        // destroyed.
        if (webView != null) {
        	 webView.removeJavascriptInterface("UXinJSInterface");
        	 webView.removeJavascriptInterface("UXinJSInterfaceSpeech");
        	 webView.destroy();
        }
    }

    @SuppressWarnings("deprecation")
    protected void setupWebView(PbWebView pbWebView) {
        if (null == pbWebView) {
            return;
        }

        pbWebView.setWebListener(this);
        pbWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Only URLs accepted by StringUtil.isCommonUrl reach handleDownload; its boolean
				// result is ignored here.
				if (StringUtil.isCommonUrl(url)) {
					handleDownload(activity, url);
				}
			}

		});

        jsBridge = new WebJsBridge(this, pbWebView, webCallback);
        pbWebView.addJavascriptInterface(jsBridge, "UXinJSInterface");
        
        speechBridge = new WebAudioBridge(this, pbWebView, timeoutHandler);
        pbWebView.addJavascriptInterface(speechBridge, "UXinJSInterfaceSpeech");
        // Mixed-content mode exists from API 21 on; compatibility mode lets a secure page load
        // some insecure content.
        if (Build.VERSION.SDK_INT >= 21) { 
        	pbWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); 
        } 
        // Stops the web view from offering to save form passwords.
        pbWebView.getSettings().setSavePassword(false);
    }

    /**
     * 加载完成时调用，隐藏加载框
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onPageFinished(WebView view, String url) {
        if (paused) {
            return;
        }
        // shouldHideLoadingOnStart is false by default, so the dialog is hidden here.
        if (!shouldHideLoadingOnStart()) {
            hideLoading();
        }
        if (pageTimer != null) {
            pageTimer.cancel();
            pageTimer.purge();
        }
        // Runs even when a subclass keeps loading visible through shouldHideLoadingOnStart, so the
        // dialog still closes when the page finishes.
        if (loadingDialog != null && !isDestroyed() && !isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // contentView is null until setupErrorViews runs; until then visibility is left alone.
        if (contentView != null) {
            if (errorShown) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 加载图片资源时隐藏加载框
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        // An image URL counts as progress and stops the timeout. indexOf > 0 means an extension
        // found at position 0 does not match.
        if (url.indexOf(".jpg") > 0 || url.indexOf(".png") > 0) {
            if (!shouldHideLoadingOnStart()) {
                hideLoading();
            }
            if (pageTimer != null) {
                pageTimer.cancel();
                pageTimer.purge();
            }
        }
    }

    /**
     * 开始加载url，出现加载框
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	LogUtil.i("onPageStarted->url: "+ url);
        if (paused) {
            return;
        }
        // Any playing audio from the previous page is stopped when a new page starts.
        stopSpeech();
        // The dialog is shown only when the web view has no progress bar of its own.
        if (webView == null || !webView.isProgressBarEnabled()) {
            showLoading();
        }
        if (pageTimer != null) {
            pageTimer.cancel();
            pageTimer.purge();
        }
        // Any earlier timer is cancelled before the replacement, so at most one timeout is pending
        // per activity.
        pageTimer = new Timer();
        TimerTask timerTask = new TimerTask() {

            public void run() {
                // 1表示执行定时器事件
                Message message = new Message();
                message.what = 1;
                timeoutHandler.sendMessage(message);
            }
        };
        // One-shot task; with the default timeout it fires once WebConfig.LOAD_TIMEOUT_MILLIS have
        // passed after the start.
        pageTimer.schedule(timerTask, getPageTimeout());
        
        // A new load starts clean, so onPageFinished shows contentView again unless another error
        // arrives.
        errorShown = false;
    }
    
    /**
     * Subclasses can override this to change the timeout used by onPageStarted.
     */
    protected int getPageTimeout(){
    	return WebConfig.LOAD_TIMEOUT_MILLIS;
    }

    /**
     * 错误回调
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String info, String failUrl) {
        LogUtil.e("error code: " + Integer.toString(errorCode) + "| Info: " + info);
        if (paused) {
            return;
        }
        clearPendingState();
        // With a network, code -8 maps to dialog 3 and any other code to 6; without one, dialog 1
        // is shown.
        if (NetHelper.isNetworkAvailable(getHostContext())) {
            if (errorCode == -8) {
                showErrorDialog(3); // 链接超时，等同于链接不正确
            } else {
                showErrorDialog(6); // 加载失败
            }
        } else {
            showErrorDialog(1); // 无网络
        }
        errorShown = true;
    }

    /**
     * Only one dialog exists at a time; repeated calls do nothing until hideLoading clears the
     * field. If the activity is finishing, the dialog is created but not shown.
     */
    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.web_loading_dialog);
            if (!isFinishing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Ignores the URL and delegates to showLoading.
     */
    protected void showLoadingForUrl(String url) {

        // 如果需要，子类可通过比较url来分不同情况设置加载提示文本
        showLoading();
    }

    /**
     * 隐藏加载框
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void hideLoading() {
        // Hiding the loader also cancels the timeout, so an explicit hide means no timeout dialog
        // for that load.
        if (loadingDialog != null && !isDestroyed() && !isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (pageTimer != null) {
            pageTimer.cancel();
            pageTimer.purge();
        }
    }

    protected void stopSpeech() {
        if (speechBridge != null) {
            speechBridge.stopAudio();
        }
    }

    protected void pauseSpeech() {
        if (speechBridge != null) {
            speechBridge.pauseAudio();
        }
    }

    protected void resumeSpeech() {
        if (speechBridge != null) {
            speechBridge.resumeAudio();
        }
    }

    /**
     * homeUrl is set only while empty. Example: loadUrl("a") then loadUrl("b") leaves homeUrl as
     * "a".
     */
    public void loadUrl(String url) {
        if (webView == null) {
            return;
        }
        if (TextUtils.isEmpty(homeUrl)) {
            homeUrl = url;
        }
        webView.loadUrl(url);
    }

    /**
     * 根据url下载文件
     * 
     */
    protected boolean handleDownload(final Context context, final String url) {
        // Boolean.valueOf is true only for the text "true", ignoring case; any other resource
        // value turns the prompt off.
        final boolean showNotWifiDownloadTip = Boolean.valueOf(getString(R.string.show_not_wifi_download_tip));
        int messageResource = 0;

        boolean isDownload = false;
        try {
            String type = StringUtil.patternType(url);
            // A video that already exists locally is opened directly and counts as handled.
            if (ActivityDelayHelper.isVideoType(type)) {

                boolean isFileExist = FileUtil.checkFileByUrl(FileUtil.gbkStrDecode(url));
                if (isFileExist) {
                    ActivityDelayHelper.openFile(context, FileUtil.createFileByUrl(url), type);
                    return true;
                }

                // While a download dialog is showing, further requests are absorbed so a second
                // dialog never stacks.
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    return true;
                }
                if (showNotWifiDownloadTip) {
                    messageResource = R.string.hint_download_not_wifi;
                }
                if (showNotWifiDownloadTip) {
                    int rId = messageResource;
                    /** wifi环境就提示 */
                    if (NetState.getInstance().isWifiConnected(context)) {
                        rId = R.string.hint_download_wifi;
                    }
                    downloadDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(rId).setPositiveButton("下载", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 下载中提示用户
                            ActivityDelayHelper.startDownload(context, url);
                        }

                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    }).show();

                } else {
                    // 下载中提示用户
                    ActivityDelayHelper.startDownload(context, url);
                }

                // Reached after either the prompt or a direct download, marking the URL as
                // handled.
                isDownload = true;

            } else if (ActivityDelayHelper.isDocumentType(type)) {
                // Documents follow the same flow as videos, but the dialog offers open, download
                // and cancel.
                boolean isFileExist = FileUtil.checkFileByUrl(FileUtil.gbkStrDecode(url));
                if (isFileExist) {
                    ActivityDelayHelper.openDocument(context, FileUtil.getFileNameByUrlOrginal(FileUtil.gbkStrDecode(url)), url);
                    return true;
                }
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    return true;
                }
                if (showNotWifiDownloadTip) {
                    messageResource = R.string.hint_download_not_wifi;
                }
                if (showNotWifiDownloadTip) {
                    int rId = messageResource;
                    /** wifi环境就提示 */
                    if (NetState.getInstance().isWifiConnected(context)) {
                        rId = R.string.hint_download_wifi;
                    }
                    downloadDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(rId).setPositiveButton("打开", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            
                            ActivityDelayHelper.openDocument(context, FileUtil.getFileNameByUrlOrginal(FileUtil.gbkStrDecode(url)), url);
                        }

                    }).setNeutralButton("下载", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ActivityDelayHelper.startDownload(context, url);

                        }

                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    }).show();
                } else {
                    // 打开中提示用户
                    ActivityDelayHelper.openDocument(context, FileUtil.getFileNameByUrlOrginal(FileUtil.gbkStrDecode(url)), url);

                }

                isDownload = true;

            } else if (ActivityDelayHelper.isUnsupportedType(type)) {
                showToastRes(R.string.resource_not_support_tip);
                isDownload = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        }
        // False for a type in none of the three categories.
        return isDownload;
    }

    /**
     * Must be called before showError or hideError, since both dereference these fields without
     * checks.
     */
    protected void setupErrorViews(View contentView) {
        this.contentView = contentView;
        errorContainer = (LinearLayout) findViewById(R.id.web_error_container);
        errorMessage = (TextView) findViewById(R.id.tv_web_error_msg);
        errorContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                retryLoad();
            }
        });
    }

    /**
     * Swaps the page for the error panel; tapping the panel calls retryLoad.
     */
    protected void showError(int errorCode) {
        contentView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        errorMessage.setText(WebConfig.getErrorMessage(this, errorCode));
    }

    protected void hideError() {
        errorContainer.setVisibility(View.GONE);
        if (errorShown) {
            // INVISIBLE keeps the page's layout space while it waits for the reload to finish.
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    protected void retryLoad() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * 显示链接错误对话框
     * 
     * @param errorCode
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void showErrorDialog(int errorCode) {
        // Only one error dialog at a time; a later code is dropped while one is showing.
        clearPendingState();
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }
        String errorMessage = "";

        // Example: code 3 yields service_invalid; code 5 falls to default and leaves the message
        // empty.
        switch (errorCode) {
            case 1:
                errorMessage = getString(R.string.net_invalid);
                break;
            case 2:
            case 3:
            case 4:
            case 6:
                errorMessage = getString(R.string.service_invalid);
                break;
            default:
                break;
        }

        // The dialog's only button is this negative back button; whether it also closes the
        // activity depends on shouldFinishOnDialogBack.
        CharSequence retryText = "返回";
        DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (shouldFinishOnDialogBack()) {
                    finish();
                }
            }

        };

        // Built on getHostContext with the light Holo theme; outside touches cannot dismiss it.
        errorDialog = new AlertDialog.Builder(getHostContext(), AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.welcom_tip).setMessage(errorMessage).setNegativeButton(retryText, retryListener).show();

        errorDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Only checked in onCreate for PayHelper registration; both JavaScript interfaces are added
     * regardless.
     */
    protected boolean isBridgeEnabled() {
        return true;
    }

    /**
     * Return false to keep the activity open after the error dialog's back button.
     */
    protected boolean shouldFinishOnDialogBack() {
        return true;
    }

    /**
     * Return true to keep the loading dialog through page-finish and image-load events.
     */
    protected boolean shouldHideLoadingOnStart() {
        return false;
    }

    protected boolean shouldShowErrorPage() {
        return false;
    }

	/**
	 * Called once from onCreate after setContentView; a null result skips setupWebView.
	 */
	protected abstract PbWebView createWebView();

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		return false;
	}
	
	@Override
	public void onReceivedTitle(String title) {
		
	}
}
