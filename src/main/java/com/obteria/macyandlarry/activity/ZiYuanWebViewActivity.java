/*
 * Hosts a web view that opens a start URL taken from saved state or the launching intent. It
 * attaches login, user and purchase cookies to pages within the start URL's domain. Each
 * navigation is routed: the portal home URL closes the screen, and error pages or off-domain hosts
 * (unless unrestricted) go to a separate web screen. Video and document links are handed to
 * helpers, and anything else loads in place. It also serves web uploads through camera capture,
 * gallery picking and a crop screen whose result is uploaded off the main thread. onCreate runs
 * initViews before loadStartPage, because loading needs url and the cookie state that initViews
 * reads.
 */
package com.obteria.macyandlarry.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.activity.base.BaseWebActivity;
import com.obteria.macyandlarry.business.url.AboutHelper;
import com.obteria.macyandlarry.config.PermissionConfig;
import com.obteria.macyandlarry.constant.PathConst;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.FileProviderUtil;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.widget.CompressDialog;
import com.valrivel.common.permission.RxPermissions;
import com.valrivel.common.widget.webview.PBWebView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 有教通资源
 *
 */

@SuppressLint("NewApi")
public class ZiYuanWebViewActivity extends BaseWebActivity {

    /**
     * Kept so handleResourceUrl can see that the traffic prompt is already showing and not stack a
     * second one.
     */
    private AlertDialog resourceDialog = null;
    /**
     * Reused in the same way by showServiceInvalidDialog, so at most one such dialog is visible at
     * a time.
     */
    private AlertDialog serviceInvalidDialog = null;

    /**
     * 是否不限制访问域名
     */
    private boolean noLimit = false;

    /**
     * Held so onBackPressed can call onHideCustomView while a fullscreen customView is shown.
     */
    private WebChromeClient chromeClient;
    private CompressDialog compressDialog = null;

    /**
     * 自定义全屏 View
     */
    View customView = null;

    /**
     * Same object as the PBWebView given to initWebView and null until then, which is why
     * onBackPressed checks it.
     */
    WebView webView;
    /**
     * SSO cookie string from loadCookie; syncCookies applies it, and buyState with it, only when
     * it is non-empty.
     */
    private String cookie;

    /**
     * Read from the "userJs" extra with a default of false, and returned as is by
     * shouldKeepLoading.
     */
    private boolean userJsEnabled;

    /**
     * 当前加载的URL
     */
    private String currentUrl;


    /**
     * 权益信息
     */
    private String buyState;

    // 官网主页的URL
    private static final String homeUrl = "http://www.portal.example/";

    /**
     * 需要过滤的错误页面
     */
    private static final String[] ERROR_PAGES = new String[]{"common/error_500.jsp", "common/error_404.jsp"};


    /*
	 * 裁剪图片的请求码
	 */
    private static final int CROP_REQUEST = 0;

    /**
     * Start URL, and the base for isDomainAllowed: every later navigation's host is compared
     * against this URL's domain.
     */
    protected String url;
    protected String title;
    /**
     * Set by loadStartPage from extractDomain; null when the host ends in none of the listed
     * suffixes.
     */
    protected String domain;

    /**
     * Set to this in initViews; used by loadStartPage's syncCookies call and by the
     * downloaded-file branch of handleResourceUrl.
     */
    Context context;
    /**
     * Built by showCompressDialog; pickImageFromGallery deletes whatever file sits at this path
     * before opening the picker.
     */
    private String compressedPath;
    /**
     * 上传文件的回调
     */
    ValueCallback<Uri> uploadCallback;
    /**
     * 裁剪后交给网页的图片的标识
     */
    String uploadSource;

    /*
     * 用于存储提交给服务器的文件路径
     */
    private String capturePath; // 拍照
    /*
     * 用于保存拍照所拍摄的图片
     */
    private Uri captureUri;
    /*
     * 网页类型
     */
    private int mType;

    /*
     * 请求码
     */
    private static final int FILE_CHOOSER_REQUEST = 1;
    /**
     * These request codes differ from CROP_REQUEST (0) and FILE_CHOOSER_REQUEST (1), so
     * onActivityResult can tell the results apart.
     */
    private static final int CAPTURE_REQUEST = 2;
    private static final int PICK_REQUEST = 3;


    @Override
    protected int getLayoutId() {
        return R.layout.act_youjiaotongziyuan;
    }

    LinearLayout frameLayout;
    @Override
    protected void initWebView(final PBWebView view) {
        // The base setup runs first; the chrome client and key listener set below then replace
        // whatever it installed.
        super.initWebView(view);
        LogUtil.d(url);

        webView = view;
        chromeClient = new ResourceChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        webView.setOnKeyListener(new WebViewKeyListener(this));
        CookieManager cookieManager = CookieManager.getInstance();
        // Wipes every cookie in the process-wide store; the cookies pages here need are written
        // again by syncCookies.
        cookieManager.removeAllCookie();

    }

    protected void launchCropSettings(String path) {
        // A non-empty uploadSource makes onActivityResult send the CROP_REQUEST result to
        // uploadImage instead of to jsBridge.
        uploadSource = path;
        Intent intent = new Intent(this, ExitFromSettings.class);
        intent.putExtra("extra_crop_size", true);
        startActivityForResult(intent, CROP_REQUEST);
    }

    protected boolean handleResourceUrl(Context context, String url) {
        try {
            // The type returned here decides the branch: video opens through openDocument, a
            // document opens locally or prompts, and any other type falls through and returns
            // false.
            String rUrl = StringUtil.patternType(url);
            if (ActivityDelayHelper.isVideoType(rUrl)) {
                ActivityDelayHelper.openDocument(context, FileUtil.getFileNameByUrlOrginal(url), url);
                // Returning true tells shouldOverrideUrlLoading the URL was handled, so the web
                // view does not load it.
                return true;
            } else if (ActivityDelayHelper.isDocumentType(rUrl)) {
                // 判断本地资源包是否存在
                boolean isLocalDownload = FileUtil.checkFileByUrl(url);
                if (isLocalDownload) {
                    ActivityDelayHelper.openFile(this.context, FileUtil.createFileByUrl(url), rUrl);
                    return true;
                } else {
                    // A tap while the prompt is open counts as handled without building a new
                    // dialog.
                    if (resourceDialog != null && resourceDialog.isShowing()) {
                        return true;
                    }

                    // Each button listener gets the URL, so opening or downloading acts on the
                    // link that was tapped.
                    resourceDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("提示")
                            .setMessage("浏览此资源将会消耗流量，建议在wifi下进行").setPositiveButton("打开", new ResourceOpenListener(this, url))
                            .setNeutralButton("下载", new ResourceDownloadListener(this, url)).setNegativeButton("取消", new ResourceCancelListener(this)).show();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e);
        }
        // Reached for types that are neither video nor document, or after an exception; the caller
        // then loads the URL in the web view.
        return false;
    }

    @Override
    protected PBWebView createWebView() {
        return (PBWebView) findViewById(R.id.webview_layout);
    }


    /**
     * 同步cookies
     */
    protected void syncCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        final String domain = extractHost(url);
        LogUtil.d("sync Cookies Domain: " + domain);
        if (mType == 4104 || mType == 4128) {
            User user = ProcessUtil.getUser(getActivityContext());
            // Without a logged-in user the method returns here, so for these page types the SSO
            // and buyState cookies below are not set either.
            if (user == null) {
                return;
            }
            Domain userDomain = user.getDomain();
            StringBuilder sb = new StringBuilder();
            sb.append("sso_url").append("=").append(userDomain.getSso_url());
            cookieManager.setCookie(domain, sb.toString());
            CookieSyncManager.getInstance().sync();


            StringBuilder sb1 = new StringBuilder();
            // The picture cookie is the API base URL joined directly to the user's header image
            // path, with no separator added.
            sb1.append("engm_curruserpic").append("=").append(userDomain.getApi_url()).append(user.getHeader_image_url());
            cookieManager.setCookie(domain, sb1.toString());
            CookieSyncManager.getInstance().sync();

        }

        // SSO ----
        if (cookie != null && cookie.length() != 0) {
            // buyState is nested under this check, so it is written only when an SSO cookie
            // exists.
            cookieManager.setCookie(domain, cookie);
            CookieSyncManager.getInstance().sync();

            // 权益信息 ------------
            if (buyState != null && buyState.length() != 0) {
                cookieManager.setCookie(domain, buyState);
                CookieSyncManager.getInstance().sync();
            }

        }

    }

    protected void showBigImage(String imgUrl) {

        // 单张大图
        Message msg = new Message();
        // The big-image screen gets an empty Message and reads the picture from the absolute_path
        // extra.
        startActivity(new Intent(this, BigImageActivity.class).putExtra("msg", msg).putExtra("absolute_path", imgUrl));
    }

    protected void openCommonPage(String title, String url) {
        // 第三方页面
        startActivity(new Intent(this, UXinPublicWebActivity.class).putExtra("url", url).putExtra("title", title));
    }

    @Override
    protected boolean shouldKeepLoading() {
        return userJsEnabled;
    }

    // 显示图片选择对话框
    protected final void showCompressDialog() {
        // When storage is not mounted nothing happens beyond the toast shown by isStorageMounted.
        if (isStorageMounted()) {
            compressDialog = new CompressDialog(this, new CompressCancelListener(this));
            compressDialog.setOnKeyListener(new CompressKeyListener(this));
            // The compress directory is created first and the fixed file name "compress.jpg"
            // appended after, so each use writes to the same file.
            compressedPath = Environment.getExternalStorageDirectory().getPath() + PathConst.COMPRESS_DIR;
            new File(compressedPath).mkdirs();
            compressedPath += File.separator + "compress.jpg";
            compressDialog.show();
        }
    }

    public final boolean isStorageMounted() {
        // Besides returning the state, a false result also shows a toast, so callers need not
        // report it themselves.
        boolean result = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!result) {
            Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    final boolean isSpecialType() {
        // For these page types the back key closes the screen instead of walking back through web
        // history.
        return mType == 4102
                || mType == 4103
                || mType == 4120
                || mType == 2;
    }

    /**
     * 刷新WebView
     */
    final void refreshWebView() {
        // Pausing then resuming the view right after goBack is the whole refresh; nothing is
        // reloaded from the network here.
        webView.onPause();
        webView.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch order: a crop result with empty uploadSource goes to jsBridge, and a crop
        // result with uploadSource goes to uploadImage. Other results are handled only while a web
        // file request is pending.
        if (resultCode == RESULT_OK && data != null && requestCode == CROP_REQUEST && TextUtils.isEmpty(uploadSource)) {
            jsBridge.onActivityResult(requestCode, resultCode, data); // 网页selectPhoto经WebJsBridge打开的裁剪页
        } else if (resultCode == RESULT_OK && data != null && requestCode == CROP_REQUEST) {
            uploadImage(data);
        } else if (uploadCallback != null) {
            Uri uri = null;
            if (RESULT_OK == resultCode) {
                if (requestCode == CAPTURE_REQUEST) {
                    saveCaptureToGallery();
                    uri = captureUri;
                } else if (requestCode == PICK_REQUEST) {
                    uri = resolveImageUri(data);
                }
                if (uri != null) {
                    LogUtil.d("path: " + uri.getPath());
                } else {
                    showToast(R.string.tips_upload_photo_failure);
                }
            }
            // The callback is always answered, with null on cancel or failure, and then cleared so
            // each request is answered once.
            uploadCallback.onReceiveValue(uri);
            uploadCallback = null;
        }

    }

    @Override
    public void onBackPressed() {
        // A non-null customView means fullscreen content is showing; back then only leaves
        // fullscreen.
        if (customView == null) {
            if (isSpecialType()) {
                super.onBackPressed();
                return;
            }
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                refreshWebView();
            } else {
                super.onBackPressed();
            }
        } else
            chromeClient.onHideCustomView();
    }
    /**
     * 服务无效对话框
     */
    private void showServiceInvalidDialog() {
        // The dialog cannot be cancelled by touch or back, so its "返回" button is the only way out.
        if (serviceInvalidDialog == null || !serviceInvalidDialog.isShowing()) {
            String message = getString(R.string.service_invalid);
            serviceInvalidDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.welcom_tip)
                    .setMessage(message).setNegativeButton("返回", new ServiceInvalidBackListener(this)).show();
            serviceInvalidDialog.setCanceledOnTouchOutside(false);
            serviceInvalidDialog.setCancelable(false);
        }
    }
    //------------------------
    /**
     * 获取请求到的资源Uri
     */
    private Uri resolveImageUri(Intent intent) {
        // Reads the file path from the DATA column and accepts only names ending in .png, .PNG,
        // .jpg or .JPG; "x.jpeg", for example, is rejected with a toast. Exceptions are swallowed
        // and give null.
        Uri uri = null;
        if (intent == null)
            return uri;
        try {
            String[] filePathColumns = {MediaStore.Images.Media.DATA};
            Cursor c = managedQuery(intent.getData(), filePathColumns, null, null, null);
            int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // An empty cursor means nothing was picked, so a failure toast is shown and null
            // returned.
            if (!c.moveToNext()) {
                showToast(R.string.tips_upload_photo_failure);
                return null;
            }
            c.moveToFirst();
            String path = c.getString(columnIndex);
            if (path != null && (path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".JPG"))) {
                uri = Uri.fromFile(new File(path));
            } else {
                showToast(R.string.tips_invalid_photo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * 请求相机权限
     */
    final void requestCameraPermission() {
        // The outcome is handled asynchronously by CameraPermissionCallback, not by this method.
        RxPermissions.getInstance(getActivityContext()).request(PermissionConfig.CAMERA_PERMISSIONS).subscribe(new CameraPermissionCallback(this));
    }

    /**
     * 请求文件读取权限
     */
    final void requestStoragePermission() {
        RxPermissions.getInstance(getActivityContext()).request(PermissionConfig.STORAGE_PERMISSIONS).subscribe(new StoragePermissionCallback(this));
    }

    /**
     * 调用手机系统相机
     */
    final void takePhoto() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A millisecond timestamp in the name gives each capture a new file under
        // PathConst.PHOTO_DIR.
        capturePath = Environment.getExternalStorageDirectory().getPath() + PathConst.PHOTO_DIR + System.currentTimeMillis() + ".jpg";
        File file = new File(capturePath);
        // A new file only needs its parent directories created; an existing file with the same
        // name is deleted first.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        } else if (file.exists()) {
            file.delete();
        }

        captureUri = FileProviderUtil.getFileUri(this, file); // file:// 不能交给相机(targetSdk>=24)
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, captureUri);
        startActivityForResult(intent, CAPTURE_REQUEST);
    }


    /**
     * 保存拍摄的照片
     */
    private void saveCaptureToGallery() {
        // Depends on capturePath from the latest takePhoto call, and registers that file in the
        // media store as a JPEG by its absolute path.
        File file = new File(capturePath);
        insertImageToGallery(file);
    }

    /**
     * 插入图片到相册
     */
    private void insertImageToGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * 从相册获取图片
     */
    final void pickImageFromGallery() {
        FileUtil.deleteFile(compressedPath);
        Intent choiceIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(choiceIntent, PICK_REQUEST);
    }


    /**
     * 上传选中图片
     */
    private void uploadImage(Intent data) {
        // The progress dialog opens first. uploadSource then goes through the start, upload and
        // error steps on the io scheduler, and only the final result is delivered on the main
        // thread.
        showProgressDialog(R.string.waiting);
        Observable.just(uploadSource).subscribeOn(Schedulers.io()).map(new UploadStartAction(this)).flatMap(new UploadAction(this, data)).flatMap(new UploadErrorHandler(this)).observeOn(AndroidSchedulers.mainThread()).subscribe(new UploadResultSubscriber(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadStartPage, which uses url and the cookie state read there.
        super.onCreate(savedInstanceState);
        initViews(savedInstanceState);
        loadStartPage();
    }


    /**
     * 加载COOKIE
     */
    private void loadCookie() {
        // If no SSO info is stored, cookie stays null and syncCookies skips the SSO and buyState
        // cookies.
        SSOAuthInfo ssoAuthInfo = new AboutHelper(this).getSSOAuthInfo();
        if (null != ssoAuthInfo) {
            cookie = ssoAuthInfo.getCookie();
        }

        LogUtil.d("cookies信息:" + (TextUtils.isEmpty(cookie) ? "empty" : "loaded"));
    }

    private void initViews(Bundle savedInstanceState) {
        context = this;
        frameLayout = (LinearLayout) findViewById(R.id.frame_web);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Saved state wins over intent extras, so a recreated screen reloads the URL that
        // onSaveInstanceState stored; missing keys leave mType 0 and noLimit false.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle != null) {
            url = bundle.getString("url");
            title = bundle.getString("title");
            mType = bundle.getInt("mType");
            noLimit = bundle.getBoolean("nolimit");
            userJsEnabled = bundle.getBoolean("userJs", false);
        }
        loadCookie();

        // 加载权益信息参数
        loadBuyState();

        // The header bar and its back button appear only when a non-empty title was passed.
        if (title != null && title.length() > 0) {
            findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.title)).setText(title);
            ImageButton leftBtn = (ImageButton) findViewById(R.id.image_btn_left);
            leftBtn.setVisibility(View.VISIBLE);
            leftBtn.setOnClickListener(new BackButtonListener(this));
        }


    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The last navigated URL is written back into the intent's "url" extra before all extras
        // are copied, so initViews restores that page.
        if (!TextUtils.isEmpty(currentUrl)) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                getIntent().putExtra("url", currentUrl);
            }
        }
        outState.putAll(getIntent().getExtras());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // currentUrl is recorded before any branch, so even URLs that close the screen or open
        // elsewhere become the saved URL.
        currentUrl = url;
        if (url.equals(homeUrl)) {
            finish();
        } else if (isBlockedUrl(url)) {
            // Blocked URLs open in the public web screen, and openCommonWeb also finishes this
            // one.
            openCommonWeb(url);
        } else {
            // Cookies are synced only for hosts inside the start domain; with noLimit set, outside
            // pages load without them.
            if (isDomainAllowed(url)) {
                syncCookies(getActivityContext(), url);
            }
            if (!handleResourceUrl(this, url)) {
                view.loadUrl(url);
                return false;
            }
        }
        // Returning true means this method took care of the URL and the web view should not load
        // it.
        return true;
    }

    /**
     * 加载权益信息
     */
    private void loadBuyState() {
        final AboutHelper store = new AboutHelper(this);
        buyState = store.getBuyState();
        LogUtil.d("buyState信息:" + buyState);
    }

    private void loadStartPage() {
        // The domain is computed but loading below uses the full url; clearCache(true) also
        // discards disk cache before the first load.
        domain = extractDomain(url);
        syncCookies(context, url);
        webView.clearCache(true);
        webView.loadUrl(url);
    }

    /**
     * 过滤不合法域名
     *
     * @param url
     * @return
     */
    private boolean isBlockedUrl(String url) {
        // A URL is blocked if it contains one of the ERROR_PAGES paths, or, when noLimit is false,
        // if its host is outside the start domain.
        boolean blocked = false;

        // 过滤error页面
        for (int i = 0; i < ERROR_PAGES.length; i++) {
            if (url.contains(ERROR_PAGES[i])) {
                blocked = true;
                break;
            }
        }
        // 其他类型需要进行过滤
        if (!noLimit && !isDomainAllowed(url)) {
            LogUtil.w("域名非法");
            blocked = true;
        }
        return blocked;
    }

    /**
     * 解析网址，提取域名
     */
    private String extractHost(String url) {
        String host = "";
        int tmpIndex = url.indexOf("://");
        if (tmpIndex != -1) {
            host = url.substring(tmpIndex + 3);
        }
        tmpIndex = host.indexOf("/");
        if (tmpIndex != -1) {
            host = host.substring(0, tmpIndex);
        }
        return host;

    }

    private String extractDomain(String url) {
        String domain = null;
        String host = extractHost(url);

        if (!isIpHost(host)) {
            // The pattern finds one label followed by a listed suffix at the end, for example
            // "m.example.com.cn" gives "example.com.cn"; a host such as "intranet" matches nothing
            // and returns null.
            Pattern pattern = Pattern.compile("[^\\.]+(\\.com\\.cn|\\.net\\.cn|\\.org\\.cn|\\.gov\\.cn|\\.com|\\.net|\\.cn|\\.org|\\.cc|\\.me|\\.tel|\\.mobi|\\.asia|\\.biz|\\.info|\\.name|\\.tv|\\.hk|\\.公司|\\.中国|\\.网络)$");

            Matcher matcher = pattern.matcher(host);
            // Only the first match is kept, because the loop breaks at once.
            while (matcher.find()) {
                domain = matcher.group();
                break;
            }
        } else {
            domain = host;
        }
        return domain;
    }

    /**
     * 判断host是否是IP
     */
    private boolean isIpHost(String host) {
        boolean result;
        // Any host with ":" counts as an IP, so "a.com:8080" is treated as one and extractDomain
        // returns the full host.
        if (!host.contains(":")) {
            int lastdot = host.lastIndexOf(".");
            if (lastdot != 0) {
                String temp = host.substring(lastdot + 1);
                Matcher matcher = Pattern.compile("[0-9]*").matcher(temp);
                result = matcher.matches();
            } else {
                result = false;
            }
        } else {
            result = true;
        }
        return result;
    }


    /**
     * 判断域名是否允许访问
     */
    private boolean isDomainAllowed(String url) {
        if (url == null || this.url == null) {
            return false;
        }
        // Uri.getHost drops the port, so these hosts differ from the ones extractHost produces for
        // cookies.
        String host = Uri.parse(url).getHost();
        String baseHost = Uri.parse(this.url).getHost();
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(baseHost)) {
            return false;
        }
        String baseDomain = extractDomain("http://" + baseHost);
        // With no recognised suffix, only an exact host match, ignoring case, is allowed.
        if (baseDomain == null) {
            return host.equalsIgnoreCase(baseHost);
        }
        host = host.toLowerCase();
        baseDomain = baseDomain.toLowerCase();
        return host.equals(baseDomain) || host.endsWith("." + baseDomain);
    }


    private void openCommonWeb(String url) {
        Intent intent = new Intent(this, UXinPublicWebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
        // Finishing here means a blocked link replaces this screen instead of stacking on top of
        // it.
        finish();
    }

}
