/*
 * Tracks the most recently created or resumed activity through lifecycle callbacks. It holds the
 * activity weakly, so a tracked screen can still be garbage collected. One shared instance is
 * reached through getInstance.
 */
package com.obteria.macyandlarry.activity.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the app's current (last resumed) screen. The application registers it for the activities' lifecycle.
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStackManager instance = new ActivityStackManager();

    /**
     * Starts as an empty reference, so getCurrentActivity returns null before any screen is
     * created.
     */
    private WeakReference<Activity> current = new WeakReference<Activity>(null);

    public static ActivityStackManager getInstance() {
        return instance;
    }

    /** The screen in front, or null when none is open. */
    public Activity getCurrentActivity() {
        return current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the tracked one; destroying a background
        // screen keeps the current one.
        if (current.get() == activity) {
            current = new WeakReference<Activity>(null);
        }
    }
}
