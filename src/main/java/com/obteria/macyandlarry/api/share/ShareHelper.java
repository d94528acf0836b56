package com.obteria.macyandlarry.api.share;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.business.event.WxShareEvent;

import de.greenrobot.event.EventBus;

/**
 * 微信授权登录。
 * Stand-in: the WeChat SDK (and the WeChat client it talks to) is not part of this build, so a sign-in
 * request is answered at once, over EventBus like the client's callback, as a user who cancelled it.
 */
public class ShareHelper {

    /* 微信 SDK 的错误码：用户取消 */
    private static final int ERR_USER_CANCEL = -2;

    private static ShareHelper instance;

    private final Context context;

    private ShareHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShareHelper(context);
        }
        return instance;
    }

    /**
     * 请求微信授权登录，结果以 WxShareEvent 发出。
     */
    public void sendWeixinAuth() {
        EventBus.getDefault().post(new WxShareEvent(ERR_USER_CANCEL, null,
                context.getString(R.string.wx_auth_cancelled)));
    }

    /**
     * 把网页分享给微信好友(timeline 为 false)或朋友圈，图片为本地文件路径；结果以 WxShareEvent 发出。
     */
    public void share(String title, String pageUrl, String imagePath, boolean timeline) {
        WxShareEvent event = new WxShareEvent(ERR_USER_CANCEL, null, context.getString(R.string.wx_share_cancelled));
        event.channel = event.param = timeline ? "1" : "0";
        EventBus.getDefault().post(event);
    }

    /**
     * 手机上是否安装了包名为 packageName 的应用。
     */
    public boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
