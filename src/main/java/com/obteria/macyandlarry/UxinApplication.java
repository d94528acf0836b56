/*
 * Sets up process-wide state when the app starts. It keeps the application context in a static
 * field and registers the activity stack tracker for lifecycle callbacks. It configures the shared
 * ImageLoader with default settings and holds a map that screens use to hand data to each other.
 */
package com.obteria.macyandlarry;

import android.app.Application;
import android.content.Context;

import com.obteria.macyandlarry.activity.base.ActivityStackManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class UxinApplication extends Application {
    /**
     * Set once in onCreate, so getContext returns null if it is called before the application has
     * been created.
     */
    private static Context context;
    /** 上一次发出消息通知的时间(毫秒)，两次通知间隔太短时不响铃、不振动 */
    public static long sNFOldTime;
    /** 百度地图引擎，地图检索(MKSearch)绑定在它上面；地图 SDK 的替身不需要引擎，未创建 */
    public static com.baidu.mapapi.BMapManager mapManager;
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The shared ImageLoader is set up here, before any screen calls displayImage on it.
        registerActivityLifecycleCallbacks(ActivityStackManager.getInstance());        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return context;
    }

    /** 页面之间交给对方的数据(如 "resourses" 为要浏览的资源)，在应用进程内有效 */
    private final java.util.Map<String, Object> globData = new java.util.HashMap<String, Object>();

    /**
     * Returns the live map, not a copy, so an entry put by one screen is seen by every other
     * caller in the process.
     */
    public java.util.Map<String, Object> getGlobData() {
        return globData;
    }
}
