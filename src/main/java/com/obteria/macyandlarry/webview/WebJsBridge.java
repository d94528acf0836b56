/*
 * Exposes native app actions to page script running in a system WebView or X5 WebView. Each
 * @JavascriptInterface method either returns a value straight away, hands work to the
 * WebViewCallback host, posts an EventBus event, or starts an activity. Results go back to the
 * page as javascript: URLs built through loadUrl, as the video-end and scan flows do. Some state
 * spans calls: photoKey is set by selectPhoto and read when the crop page returns,
 * scanCallbackMode is set by scanRcodeImage and read in handleScanResult, and appClickTip is set
 * before onAppItemClick uses it. The host must forward its onActivityResult here for those flows
 * to finish, and several methods cast the context to Activity.
 */
package com.obteria.macyandlarry.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.ExitFromSettings;
import com.obteria.macyandlarry.activity.SyncLearnActivity;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.activity.qrcode.QrFinderResultActivity;
import com.obteria.macyandlarry.api.share.ShareHelper;
import com.obteria.macyandlarry.business.AppConfig;
import com.obteria.macyandlarry.business.AppHelper;
import com.obteria.macyandlarry.business.RcodeDownloadManager;
import com.obteria.macyandlarry.business.event.ResetContactsEvent;
import com.obteria.macyandlarry.business.event.SyncLearnEvent;
import com.obteria.macyandlarry.business.event.WebTitleBarEvent;
import com.obteria.macyandlarry.business.event.WxLoginEvent;
import com.obteria.macyandlarry.business.filter.BatchListFilter;
import com.obteria.macyandlarry.business.filter.MessageListFilter;
import com.obteria.macyandlarry.business.filter.SubmitListFilter;
import com.obteria.macyandlarry.business.pay.AlipayTask;
import com.obteria.macyandlarry.business.pay.PayResult;
import com.obteria.macyandlarry.business.pay.WxPayTask;
import com.obteria.macyandlarry.business.url.AboutHelper;
import com.obteria.macyandlarry.parser.RcodeListParser;
import com.obteria.macyandlarry.parser.WebTitleParamsParser;
import com.obteria.macyandlarry.database.WorkFinishDao;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.WebTitleParamsEntity;
import com.obteria.macyandlarry.util.CookeiUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PictureUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.model.TaskResult;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.qrcode.scan.QrScanResult;
import com.valrivel.qrcode.scan.QrScanner;
import com.valrivel.register.manager.DomainManager;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class WebJsBridge {
	/**
	 * 系统WebView或X5的WebView
	 */
	private View webView;
	// 1: 扫描结果回传给H5页面, 其他: 打开扫描结果页
	int scanCallbackMode = 0;

	/**
	 * 需要裁剪的照片的key
	 */
	protected String photoKey;
	/**
	 * Used as a plain Context, and also cast to Activity for startActivityForResult, runOnUiThread
	 * and the scanner, so it must be an Activity for those calls.
	 */
	private Context context;
	/**
	 * Host hooks. Most bridge methods null-check it, but cropAndSaveImage,
	 * openNewProgressControllerFromJson and the three task classes call it directly, so those
	 * paths need a non-null callback.
	 */
	private WebViewCallback callback;

	/**
	 * Kept so that a second showAlertWithJson call is skipped while a dialog is still showing, and
	 * so the button listeners can dismiss it.
	 */
	private AlertDialog alertDialog;

	/**
	 * Set from page script through getAppClickTip and passed to AppHelper.onAppItemClick; it is
	 * null until the page sets it.
	 */
	String appClickTip;
	
	public WebJsBridge(Context context, View webView, WebViewCallback callback) {
		super();
		this.context = context;
		this.webView = webView;
		this.callback = callback;
	}

	/**
	 * 在系统WebView或X5的WebView中载入url(如javascript:...)
	 */
	static void loadUrl(View webView, String url) {
		// A view of any other type is passed over, so nothing is loaded and no error is raised.
		if (webView instanceof WebView) {
			((WebView) webView).loadUrl(url);
		} else if (webView instanceof com.tencent.smtt.sdk.WebView) {
			((com.tencent.smtt.sdk.WebView) webView).loadUrl(url);
		}
	}
	
	/**
	 * 对传回来的图片进行裁剪,保存等处理
	 * @param intent
	 */
	private void cropAndSaveImage(final Intent intent) {
		// Loading is shown before the async chain starts and hidden in both onNext and onError, so
		// either outcome clears it.
		callback.onShowLoading();
		// The chain runs on the io scheduler. The emitted key is used only to check that
		// openCropPage recorded a crop target.
		Observable.just(photoKey).subscribeOn(Schedulers.io()).map(new Func1<String, Boolean>() {
			@Override
			public Boolean call(String key) {
				// Reads the field rather than the emitted value. Both match unless photoKey
				// changes before this runs.
				return !TextUtils.isEmpty(photoKey);
			}
		}).flatMap(new Func1<Boolean, Observable<String>>() {
			@Override
			public Observable<String> call(Boolean hasKey) {
				if (hasKey) {
					// The crop page returns the image path in the "filename" extra of its result
					// intent.
					String result = (String) intent.getExtras().get("filename");
					LogUtil.i(result);
					if (!TextUtils.isEmpty(result)) {
						return Observable.just(result);
					} else {
						return Observable.error(new Exception("照片不存在!"));
					}
				} else {
					// An empty key ends the chain with an error, which onError turns into the
					// failure message.
					return Observable.error(new Exception("区域信息为空!"));
				}
			}
		}).flatMap(new Func1<String, Observable<String>>() {
			@Override
			public Observable<String> call(String result) {
				// PictureUtil.getCropImgStr turns the file path into the string that
				// onPhotoSelected receives. An empty return counts as failure.
				result = PictureUtil.getCropImgStr(result);
				if (!TextUtils.isEmpty(result)) {
					return Observable.just(result);
				} else {
					return Observable.error(new Exception("照片重采样失败!"));
				}
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
			@Override
			public void onNext(String result) {
				callback.onHideLoading();
				// photoKey tells the page which region the image belongs to.
				callback.onPhotoSelected(photoKey, result);
			}

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				callback.onHideLoading();
				e.printStackTrace();
				callback.openUrl("图片保存失败!");
			}
		});

	}

	/**
	 * JS返回AuthenticTimeout
	 */
	@JavascriptInterface
	public void AuthenticTimeout() {
		LogUtil.d("JS调用AuthenticTimeout'");
		// AboutHelper handles the timeout first, then error code 4 goes to the host.
		new AboutHelper(context).handleAuthTimeout();
		if (callback != null) {
			callback.onErrorCode(4);
		}
	}

	/**
	 * 处理onActivityResult返回来的结果
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	public void onActivityResult(int requestCode,int resultCode,Intent intent){
		// Request code 0 comes from openCropPage and is only handled with RESULT_OK and data.
		// Request 4096 is handled whatever the resultCode. Everything else goes to the scan
		// handler, including code 0 when it was not OK.
		if (resultCode == Activity.RESULT_OK && intent != null && requestCode == 0) {
			cropAndSaveImage(intent);
		}else if(requestCode == 4096){
			if(intent!=null){
				long playTime = intent.getLongExtra("playTime", 0);
				long duration = intent.getLongExtra("duration", 0);
				long currentTime = intent.getLongExtra("currentTime", 0);
				int playState = -1;
				// playState stays -1 unless the reported position reached the duration. With
				// duration 30000, a currentTime of 30000 gives 0 and 12000 gives -1. If both
				// extras are missing they default to 0, so the result is 0.
				if(currentTime>=duration){
					playState = 0;
				}
				if(this.webView!=null){
					// Calls the page's onUxinVideoEnd with the state quoted as a string, such as
					// '0' or '-1'.
					loadUrl(this.webView, "javascript:onUxinVideoEnd('"+playState+"')");
				}
			}
		}else{
			handleScanResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * 重采样图片后再进行截图
	 * @param key
	 */
	protected void openCropPage(String key) {
		// Stored so that cropAndSaveImage can tag the result when the activity returns.
		this.photoKey = key;
		Intent intent = new Intent(context,ExitFromSettings.class);
		// Started with request code 0, which onActivityResult routes to cropAndSaveImage.
		intent.putExtra("extra_crop_size", true);
		((Activity)context).startActivityForResult(intent, 0);
	}
	

	/**
	 * 弹框显示状态修改.
	 */
	@JavascriptInterface
	public void alterViewShow() {
		LogUtil.d("JS调用alterViewShow'");
		if (callback != null) {
			// Only reports error code 3 to the host.
			callback.onErrorCode(3);
		}
	}

	/**
	 * 检测应用是否安装.
	 * 
	 * @param param
	 *            传入的参数.
	 * @return 返回是否安装对应的应用.返回1-已安装,0-未安装.
	 */
	@JavascriptInterface
	public int checkAppInstalled(String param) {
		// This one package name is checked through ShareHelper. Every other name is matched
		// against the installed package list.
		if ("com.tencent.mm".equals(param)) {
			ShareHelper shareHelper = ShareHelper.getInstance(context);
			return shareHelper.isAppInstalled(context, param) ? 1 : 0;
		} else {
			final PackageManager pm = context.getPackageManager();
			// A linear scan over all installed packages. A null param gets past the first check
			// and then throws at param.equals if the list is not empty.
			List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
			if (null != packageInfos && !packageInfos.isEmpty()) {
				for (int i = 0; i < packageInfos.size(); i++) {
					if (param.equals(packageInfos.get(i).packageName)) {
						return 1;
					}
				}
			}
		}

		// Reached when nothing matched or the list was null or empty.
		return 0;
	};

	/**
	 * 关闭所有新打开的界面.
	 */
	@JavascriptInterface
	public void closeAllWebView() {
			if (callback != null) {
				// Hands off to onPayDone, and the host decides what gets closed.
				callback.onPayDone();
			}
	}

	/**
	 * 关闭当前的WebView.
	 */
	@JavascriptInterface
	public void closeWebView() {
		if (callback != null) {
			callback.closeActivity();
		}
	}

	/**
	 * 调用客户端下载资源.<br/>
	 * @param json 下载列表.
	 */
	@JavascriptInterface
	public void downLoadWithRcodeList(final String json) {
		// Empty input is only logged, and nothing is downloaded.
		if(TextUtils.isEmpty(json)){
			LogUtil.e("downLoadWithRcodeList params is null.");
		}else{
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Parsing and starting the download are posted to the UI thread, because
					// bridge methods are invoked on a background thread.
					new RcodeDownloadManager().download(context, new RcodeListParser().parse(json));
				}
			});
		}
	}

	/**
	 * 刷新页面.<br/>
	 * @param url 用于跳转的URL.
	 */
	@JavascriptInterface
	public void exchangeRootUrl(String url) {
		if (callback != null) {
			// The new root URL goes to the host's onPayOpen.
			callback.onPayOpen(url);
		}
	}

	/**
	 * 返回广告显示字符串.
	 * 
	 * @return 字符串.
	 */
	@JavascriptInterface
	public String getAdInfo() {
		// Returns the stored string, or empty if nothing is saved under the configured key.
		return PreferencesUtils.getString(context,
				AppConfig.getInstance().getAdInfoKey(), "");
	}

	/**
	 * 设置什么类型
	 * @param appClickTip
	 */
	@JavascriptInterface
	public void getAppClickTip(String appClickTip){
		// Stores the value for later onAppItemClick calls and returns nothing.
		this.appClickTip = appClickTip;
	}
	
	@JavascriptInterface
	public String getAppUnReadNum() {
		return AppHelper.getUnreadNum();
	}

	/**
	 * 返回cookie值.
	 * 
	 * @param key
	 *            cookie名称.
	 * @return 返回对应的cookie值.
	 */
	@JavascriptInterface
	public String getCookieValue(String key) {
		return CookeiUtil.getCookieValue(key);
	}

	/**
	 * 获取通域通信info
	 * 
	 * @return 通域通信info
	 */
	@JavascriptInterface
	public String getDomainInfo() {
		// Prefers the prebuilt JSON stored on the domain. If that is blank, the whole Domain
		// object is serialized with Gson. Returns an empty string when there is no domain.
		Domain domain = DomainManager.getInstance().getDomain(context);
		if (null != domain) {
			// 如果URL对应得JSON数据已经准备好, 那么直接使用此数据.
			String jsonStr = domain.getUrl_json();
			if (!StringUtil.isBlank(jsonStr)) {
				return domain.getUrl_json();
			} else {
				return new Gson().toJson(domain);
			}
		}
		return "";
	}

	/**
	 * 获取用户信息.
	 * 
	 * @return 用户信息.
	 */
	@JavascriptInterface
	public String getUserInfo() {
		return AppHelper.getUserInfo(context);
	}

	@JavascriptInterface
	public void hideAlert() {
		if (callback != null) {
			callback.onHideLoading();
		}
	}

	/**
	 * hide对话框.
	 */
	@JavascriptInterface
	public void hideProgress() {
		LogUtil.d("JS调用hideProgress'");
		if (callback != null) {
			callback.onHideLoading();
		}
	}

	/**
	 * 应用页的click事件跳转
	 * @param url
	 */
	@JavascriptInterface
	public void onAppItemClick(String url){
		// Uses the tip set earlier by getAppClickTip, or null if the page never set one.
		AppHelper.onAppItemClick(context, url, appClickTip);
	}

	/**
	 * 打开一个新的webview页面.
	 */
	@JavascriptInterface
	public void openCustomerWebPage(String jsonUrls) {
		// When the flag is set, the event is posted before the new SyncLearnActivity starts and
		// this page closes afterwards. Otherwise only the new activity starts.
		if (Init.getInstance().hasCreatedSyncLearn) {
			EventBus.getDefault().post(new SyncLearnEvent());
		}
		Intent intent = new Intent();
		intent.setClass(context, SyncLearnActivity.class);
		intent.putExtra("data", jsonUrls);
		context.startActivity(intent);
		if (Init.getInstance().hasCreatedSyncLearn) {
			closeWebView();
		}
	}

	/**
	 * 从json参数构建新的web视图
	 * @param jsonParams
	 */
	@JavascriptInterface
	public void openNewProgressControllerFromJson(String jsonParams){
		Intent intent = new Intent(context, UXinPublicWebActivity.class);
		WebTitleParamsEntity paramsEntity = new WebTitleParamsParser().parse(jsonParams);
		// Only the exact string "1" asks the host to reload this page on resume, and a null parse
		// result skips it. The raw JSON is passed on, not the parsed entity.
		if(paramsEntity != null && "1".equals(paramsEntity.isNeedReloadThisPage)){
			callback.setReloadOnResume(true);
		}
		// This is the same mType value that openNewWebPage and openProgressController use.
		intent.putExtra("mType", 0x1019);
		intent.putExtra("params_json",jsonParams);
		context.startActivity(intent);
		
		
	}
	
	/**
	 * 切换视图，打开一个新的web页面.
	 * 
	 * @param title，url
	 */
	@JavascriptInterface
	public void openNewWebPage(String title,String url) {
		// Exceptions from building or starting the intent are only printed, so the page gets no
		// error back.
		try {
			Intent intent = new Intent(context, UXinPublicWebActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			intent.putExtra("mType", 0x1019);
			intent.putExtra("webTitle", true);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 切换视图，打开一个新的web页面(列表).
	 * 
	 * @param pageTitles, tabArray, rightItemJson, title
	 */
	@JavascriptInterface
	public void openNewWebPageList(String[] pageTitles, String tabArray,
			String rightItemJson,String title) {
		try {
			Intent intent = new Intent(context, UXinPublicWebActivity.class);
			// mType 0x1024 is used only here. The title array and the JSON strings are passed on
			// unparsed.
			intent.putExtra("mType", 0x1024);
			intent.putExtra("pageTitles", pageTitles);
			intent.putExtra("tabArray", tabArray);
			intent.putExtra("rightItemJson", rightItemJson);
			intent.putExtra("title", title);
			intent.putExtra("webTitle", true);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 切换视图，打开一个新的web页面.
	 * 
	 * @param url
	 *            webview页面的url.
	 */
	@JavascriptInterface
	public void openProgressController(String url) {
		try {
			Intent intent = new Intent(context, UXinPublicWebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("mType", 0x1019);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 切换视图，打开一个新的web页面.
	 * 
	 * @param url
	 *            webview页面的url.
	 */
	@JavascriptInterface
	public void openSSoController(String url) {
		try {
			Intent intent = new Intent(context, UXinPublicWebActivity.class);
			intent.putExtra("url", url);
			// Differs from openProgressController only in its mType value.
			intent.putExtra("mType", 0x1008);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * popController.
	 */
	@JavascriptInterface
	public void popTheController() {
		// Behaves the same as closeWebView.
		if (callback != null) {
			callback.closeActivity();
		}
	}

	/**
	 * popToIndexController.
	 * 
	 * @param controllerName
	 *            需要退出到的控制器名称.
	 */
	@JavascriptInterface
	public void popToIndexController(String controllerName) {
		if (callback != null) {
			// The name is posted as a bare String event, so every subscriber for String receives
			// it before this page closes. Nothing is posted when callback is null.
			EventBus.getDefault().post(
					controllerName);
			callback.closeActivity();
		}
	}
	
	/**
	 * popToRootController.
	 */
	@JavascriptInterface
	public void popToRootController() {
		if(callback != null){
			// Handed to the host's onOpenPayPage.
			callback.onOpenPayPage();
		}
	}

	/**
	 * 重新拉取通讯录,同步学
	 */
	@JavascriptInterface
	public void resetContactsAndUt() {
		EventBus.getDefault().post(new ResetContactsEvent());
	}

	
	/**
	 * 重置浏览器topbar title（用于h5页面调用原生方法动态修改topbar title）
	 * 
	 * @param title
	 */
	@JavascriptInterface
	public void resetWebTitle(String title) {
		// Empty titles are dropped. Others are broadcast as a WebTitleBarEvent for the title bar
		// to pick up.
		if (!StringUtil.isEmpty(title)) {
			WebTitleBarEvent event = new WebTitleBarEvent();
			event.title = title;
			EventBus.getDefault().post(event);
		}
	}

	/**
	 * 扫一扫
	 */
	@JavascriptInterface
	public void scanRcodeImage(int mode) {
		// Mode 1 sends the result back to the page, and any other value opens
		// QrFinderResultActivity. The mode stays set until the next scan call.
		scanCallbackMode = mode;
		QrScanner qrScanner =new QrScanner((Activity)context);
		qrScanner.startScan();
	}


	/**
	 * 处理扫描结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	private void handleScanResult(int requestCode, int resultCode, Intent data) {
		// Null from parseActivityResult ends processing in both branches.
		if (scanCallbackMode == 1) {
			QrScanResult result = QrScanner.parseActivityResult(requestCode, resultCode, data);
			if(result!=null){
				
				if(webView!=null){
					// The contents pass through toJsStringLiteral, so quotes and line breaks stay
					// inside the JS string. Null contents become the text "null" through
					// String.valueOf.
					loadUrl(webView, "javascript:vcom_rcode_result(" + toJsStringLiteral(String.valueOf(result.getContents())) + ")");
				}
			}
			
		}else{
			QrScanResult result = QrScanner.parseActivityResult(requestCode, resultCode, data);
			if (result != null?true:false) {
				// Empty contents are logged and not shown.
				if (TextUtils.isEmpty(result.getContents())) {
					LogUtil.e("扫描结果为空");
				}else {
					Intent qrResultIntent = new Intent(context, QrFinderResultActivity.class);
					qrResultIntent.putExtra("result", result.getContents());
					context.startActivity(qrResultIntent);
				}
			}
		}
		
	}
	
	/**
	 * 将文本转换为可直接拼接到javascript: URL中的JS字符串字面量.
	 *
	 * @param value
	 * @return 带引号的JS字符串
	 */
	private static String toJsStringLiteral(String value) {
		return JSONObject.quote(value)
				.replace("%", "\\u0025")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

	/**
	 * 选择照片.
	 * 
	 * @param photoKey
	 *            区域标识符.
	 */
	@JavascriptInterface
	public void selectPhoto(String photoKey) {
		LogUtil.d("JS调用selectPhoto'");
		// The chosen image comes back through onActivityResult and reaches the host through
		// onPhotoSelected.
		openCropPage(photoKey);
	}

	/**
	 * 
	 @method setCurrentEduChapter
	 @param guid 教材对象guid，示例@"CF2BB97E-644B-4517-B784-C8BFED4002D6"
	 */
	@JavascriptInterface
	public void setCurrentEduChapter(String guid){
		if(callback!=null){
			// The guid goes to onResultJson unchanged.
			callback.onResultJson(guid);
		}
	}
	
	/**
	 * 告知批量已完成.
	 * 
	 * @param id
	 */
	@JavascriptInterface
	public void setOnlinWorkHaveFinished(final String id) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Posted to the UI thread before executing, whereas setUXinWorkFinished starts its
				// tasks directly on the calling thread.
				new OnlineWorkFinishTask(id).execute(new String[0]);
			}
		});
	}

	/**
	 * 作业完成的回调函数.<br/>
	 * 
	 * @param taskType 知道是什么任务类型
	 * @param taskId
	 */
	@JavascriptInterface
	public void setUXinWorkFinished(int taskType, String taskId) {
		// Unknown task types are ignored. Each case updates a different list filter and then marks
		// the id finished in WorkFinishDao.
		switch (taskType) {
		case 21:// 同步学习.
			new UXinWorkTask(taskId).execute(new String[0]);
			break;
		case 18:// 在线完成.
			new OnlineWorkFinishTask(taskId).execute(new String[0]);
			break;
		case 16:// 消息.
			new UXinWorkFinishTask(taskId).execute(new String[0]);
			break;
		}
	}
	
	/**
	 * 提示H5弹框
	 * @param text
	 */
	@JavascriptInterface
	public void showAlert(String text){
		if(callback!=null){
			// The text goes to onLoadStart, the same hook that showProgress(String) uses.
			callback.onLoadStart(text);
		}
	}

    /**
     *
     新版加载方式 里面带有多个按钮.
     */
    @JavascriptInterface
    public void showAlertWithJson(final String json){
        ((Activity) context).runOnUiThread(new Runnable() {
        @Override
        public void run() {
        // A dialog that is already showing makes this call do nothing, so repeated requests do not
        // stack.
        if (alertDialog == null || !alertDialog.isShowing()) {

            try {
                JSONObject myjObject = new JSONObject(json);
                AlertDialog.Builder builder = new AlertDialog.Builder(context,
                        AlertDialog.THEME_HOLO_LIGHT);
                //设置标题
                if (myjObject.has("titile") && !myjObject.isNull("titile")) {
                    // The key is read as spelled, "titile". Without it, the default tip string
                    // becomes the title.
                    builder.setTitle(myjObject.getString("titile"));
                }else{
                    builder.setTitle(R.string.tip);
                }

                //设置内容
                if (myjObject.has("content")) {
                    if (!myjObject.isNull("content")) {
                        builder.setMessage(myjObject.getString("content"));
                    }
                }
                //构建按钮标题
                JSONArray arr = myjObject.getJSONArray("buttonList");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject buttons = arr.getJSONObject(i);

                    // Index 0 becomes the negative button, 1 the neutral and 2 the positive.
                    // Entries past the third are ignored, and every button only dismisses the
                    // dialog.
                    switch (i){
                        case 0:{
                            builder.setNegativeButton(buttons.getString("btnTitle"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                        }break;
                        case 1:{
                            builder.setNeutralButton(buttons.getString("btnTitle"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                        }break;
                        case 2:{
                            builder.setPositiveButton(buttons.getString("btnTitle"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                        }break;
                    }
                }

                // show() builds and displays the dialog in one step. The reference is stored
                // before any click can fire, which the listeners rely on.
                alertDialog = builder.show();
                // Taps outside the dialog do not close it.
                alertDialog.setCanceledOnTouchOutside(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        }
        });
    }
	
	/**
	 * 根据html代码展示图片
	 * 
	 * @param htmlCode
	 */
	@JavascriptInterface
	public void showPicFromHtml(String htmlCode) {
		LogUtil.d("JS调用showPicFromHtml");
		// The html is passed through unchanged to ActivityDelayHelper.
		ActivityDelayHelper.open(context,
				2, htmlCode, 0);
	}

	/**
	 * 显示进度框.
	 */
	@JavascriptInterface
	public void showProgress() {
		LogUtil.d("JS调用showProgress'");
		if (callback != null) {
			callback.onShowLoading();
		}
	}

	/**
	 * 显示带文字的进度框.
	 * 
	 * @param progressP
	 *            显示的文字.
	 */
	@JavascriptInterface
	public void showProgress(String progressP) {
		LogUtil.d("JS调用showProgress canshu'");
		if (callback != null) {
			callback.onLoadStart(progressP);
		}
	}

	/**
	 * 阿里支付.<br/>
	 * 
	 * toAlipay
	 * @param payInfo 订单信息
	 * @param notifyURL 返回 客户端会执行的URL.
	 */
	@JavascriptInterface
	public void toalipay(String payInfo, final String notifyURL) {
		// Both values are required. If either is empty, no payment is started.
		if (TextUtils.isEmpty(payInfo)||TextUtils.isEmpty(notifyURL)) {
			LogUtil.e("order info or url is null.");
			return;
		}
		// The no-argument Handler binds to the Looper of the thread that calls this method.
		AlipayTask paly = new AlipayTask(context, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Only message 512 is handled. Its obj is read as a String map and wrapped in
				// PayResult, and the status, memo and notify URL go to the host.
				case 512: {
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					if (callback != null) {
						callback.onAliPayResult(payResult.getResultStatus(), payResult.getMemo(), notifyURL);
					}
					break;
				}
				default:
					break;
				}
			}
		});

		paly.pay(payInfo);

	}
	
	/**
	 *	微信支付.<br/>
	 *	towxpay
	 * @param appid
	 * @param partnerid
	 * @param pripayid
	 * @param packageValue
	 * @param noncestr
	 * @param sign
	 * @param notifyUrl
	 */
	@JavascriptInterface
	public void towxpay(String appid, String partnerid, String pripayid,
			String packageValue, String noncestr, String sign, String notifyUrl) {

		// Any message from WxPayTask just hides loading, and its content is not read.
		WxPayTask wxPayTask = new WxPayTask(context, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (callback != null) {
					callback.onHideLoading();
				}
			}
		});
		if (callback != null) {
			// The notify URL reaches the host through onPaySuccess before pay is called.
			callback.onPaySuccess(notifyUrl);
		}
		// noncestr comes before packageValue here, the reverse of this method's own parameter
		// order.
		wxPayTask.pay(appid, partnerid, pripayid, noncestr, packageValue, sign);
	}

	/**
	 * 微信登陆.<br/>
	 * 
	 * @param code
	 * @param state
	 */
	@JavascriptInterface
	public void wxLogin(String code, String state) {
		// With no callback nothing is posted. Otherwise the code and state go out as a
		// WxLoginEvent and this page closes.
		if (callback != null) {
			WxLoginEvent event = new WxLoginEvent(code, state);
			EventBus.getDefault().post(event);
			callback.closeActivity();
		}
	}

	/**
	 * 同步学习任务.<br/>
	 */
	private class UXinWorkTask extends FixedAsyncTask {
		/**
		 * Marks a task of type 21 as finished. It updates SubmitListFilter in the background, then
		 * records status 1 and closes the page.
		 */
		private String taskId;

		public UXinWorkTask(String taskId) {
			this.taskId = taskId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading text is shown before the background work starts. callback is used
			// without a null check here.
			callback.onLoadStart(context.getResources().getString(
					R.string.loadingtip));
		}

		/**
		 * Returns null on any exception. handleTaskResult treats null as failure and only hides
		 * loading.
		 */
		protected TaskResult runWorkTask(String... params) {
			TaskResult taskResult = new TaskResult();

			try {
				SubmitListFilter tfr = new SubmitListFilter();
				tfr.update(0, taskId, true);
				taskResult.setMessage("ok");
				taskResult.setSuccess(true);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return taskResult;
		}

		/**
		 * Loading is hidden first so it clears even when the task failed.
		 */
		protected void handleTaskResult(TaskResult taskResult) {
			try {
				callback.onHideLoading();
				if (taskResult == null) {
					return;
				}
				WorkFinishDao workFinishDao = new WorkFinishDao();
				// Status 1 is written for the id before the page closes, and it is skipped on
				// failure.
				workFinishDao.updateStatus(taskId, 1);
				callback.closeActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Bridges the untyped FixedAsyncTask signature to the typed runWorkTask.
			return runWorkTask((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleTaskResult((TaskResult) result);
		}
	}

	/**
	 * 消息任务.<br/>
	 */
	private class UXinWorkFinishTask extends FixedAsyncTask {
		/**
		 * Same flow as UXinWorkTask, used for task type 16.
		 */
		private String taskId;

		public UXinWorkFinishTask(String taskId) {
			this.taskId = taskId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			callback.onLoadStart(context.getResources().getString(
					R.string.loadingtip));
		}

		protected TaskResult runWorkTask(String... params) {
			TaskResult taskResult = new TaskResult();

			try {
				// MessageListFilter is the only difference from the other two tasks.
				MessageListFilter tfr = new MessageListFilter();
				tfr.update(0, taskId, true);
				taskResult.setMessage("ok");
				taskResult.setSuccess(true);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return taskResult;
		}

		protected void handleTaskResult(TaskResult taskResult) {
			try {
				callback.onHideLoading();
				if (taskResult == null) {
					return;
				}
				WorkFinishDao workFinishDao = new WorkFinishDao();
				workFinishDao.updateStatus(taskId, 1);
				callback.closeActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return runWorkTask((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleTaskResult((TaskResult) result);
		}
	}

	/**
	 * 批量任务.<br/>
	 *
	 */
	private class OnlineWorkFinishTask extends FixedAsyncTask {

		/**
		 * Same flow as the other tasks, started for task type 18 and by setOnlinWorkHaveFinished.
		 */
		private String taskId;

		public OnlineWorkFinishTask(String taskId) {
			this.taskId = taskId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			callback.onLoadStart(context.getResources().getString(
					R.string.loadingtip));
		}

		protected TaskResult runWorkTask(String... params) {
			TaskResult taskResult = new TaskResult();

			try {
				// BatchListFilter is the only difference from the other two tasks.
				BatchListFilter tfr = new BatchListFilter();
				tfr.update(0, taskId, true);
				taskResult.setMessage("ok");
				taskResult.setSuccess(true);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return taskResult;
		}

		protected void handleTaskResult(TaskResult taskResult) {
			try {
				callback.onHideLoading();
				if (taskResult == null) {
					return;
				}
				WorkFinishDao workFinishDao = new WorkFinishDao();
				// Reached only on success, since a null result returns early above.
				workFinishDao.updateStatus(taskId, 1);
				callback.closeActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return runWorkTask((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleTaskResult((TaskResult) result);
		}
	}

}
