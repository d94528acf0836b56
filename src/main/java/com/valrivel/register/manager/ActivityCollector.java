/*
 * Singleton list of weak references to the registration screens. addActivity only appends, so
 * cleared references and repeated adds of one screen all stay in the list.
 */
package com.valrivel.register.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 注册流程中打开过的页面（弱引用，不阻止回收）。
 */
public class ActivityCollector {
    private static final ActivityCollector instance = new ActivityCollector();
    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public static ActivityCollector getInstance() {
        return instance;
    }

    /**
     * synchronized, because ArrayList is not safe for concurrent adds.
     */
    public synchronized void addActivity(Activity activity) {
        activities.add(new WeakReference<Activity>(activity));
    }
}
