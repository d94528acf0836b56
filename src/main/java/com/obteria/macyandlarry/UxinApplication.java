package com.obteria.macyandlarry;

import android.app.Application;
import android.content.Context;

import com.obteria.macyandlarry.activity.base.ActivityStackManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class UxinApplication extends Application {
    private static Context context;
    /** 上一次发出消息通知的时间(毫秒)，两次通知间隔太短时不响铃、不振动 */
    public static long sNFOldTime;
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        registerActivityLifecycleCallbacks(ActivityStackManager.getInstance());        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return context;
    }
}
