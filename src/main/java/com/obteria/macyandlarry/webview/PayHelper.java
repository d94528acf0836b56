/*
 * Keeps one process-wide list of open web pages so they can be finished together, for example when
 * a payment completes. Pages join with addActivity and leave with removeActivity; every method is
 * synchronized on the single instance, so pages may register from any thread.
 */
package com.obteria.macyandlarry.webview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开着的网页页面，支付完成等情况下一起关闭
 */
public class PayHelper {

    private static PayHelper instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized PayHelper getInstance() {
        if (instance == null) {
            instance = new PayHelper();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有记录的页面
     */
    public synchronized void finishAllActivities() {
        // The loop walks a copy so that removeActivity, if re-entered on this thread while pages
        // finish, cannot change the list being iterated.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
