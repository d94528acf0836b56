/*
 * Splash screen that starts HideService, waits until MultiDex installation finishes when it is
 * needed on pre-21 devices, and then after a one-second delay routes to sign-in, the first-use
 * guide or the main screen. The navigated flag tells onDestroy whether routing happened: if it
 * did, only the service is stopped; if not, the service is stopped and the whole process exits.
 */
package com.obteria.macyandlarry.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.service.HideService;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.MultidexUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.register.manager.DomainManager;

import java.lang.ref.WeakReference;

public class LauncherActivity extends BaseActivity {
    private WeakHandler handler;
    private Context context;

    private ImageView welcomeView;
    /**
     * Set only in navigateNext, just before finish.
     */
    private boolean navigated;

    /**
     * Keeps a separate first-use flag for the teacher role and one for every other type; each
     * defaults to true until stored.
     */
    private boolean isFirstUse(String type) {
        if (Init.getInstance().getRoleTeacher().equals(type)) {
            return PreferencesUtils.getBoolean(getContext(),
                    "is_frist_teacher_use", true);
        } else {
            return PreferencesUtils.getBoolean(getContext(), "is_frist_parent_use",
                    true);
        }
    }

    private void startInit() {
        scheduleNavigation();
    }

    private void scheduleNavigation() {
        handler = new WeakHandler(this) {
        };
        // The handler is kept in a field so onDestroy can cancel this one-second delayed
        // navigation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateNext();
            }
        }, 1000);
    }

    private void navigateNext() {
        String uploadUrl = ApiHelper.getUploadBaseUrl();
        User user = ProcessUtil.getUser(this);
        LogUtil.i("uploadUrl is empty: " + StringUtil.isEmpty(uploadUrl));
        LogUtil.i("curUser is null: " + (user == null));
        // Sign-in is shown when there is no user or no upload base URL.
        if (user == null || StringUtil.isEmpty(uploadUrl)) {
            startActivity(new Intent(this, SignInActivity.class));
        } else {
            Domain domain = DomainManager.getInstance().getDomain(this);
            // Sets the global download URL from the stored domain before any later screen starts.
            Init.DOWNLOAD_URL = domain.getDownload_url();
            boolean firstInstall = isFirstUse(user.getType());
            if (firstInstall) {
                Bundle b = new Bundle();
                b.putString("type", user.getType());
                openActivity(NavigateActivity.class, b);
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
        }
        navigated = true;
        finish();
    }

    /**
     * Reads the stored host into Init.SERVICEIP and reports whether it is non-empty.
     */
    private boolean loadServiceHost() {
        Init.SERVICEIP = PreferencesUtils.getString(context, "host_api");
        return !TextUtils.isEmpty(Init.SERVICEIP);
    }

    private void startHideService() {
        Intent intent = new Intent(this, HideService.class);
        startService(intent);
    }

    private void stopAndExit() {
        stopService(new Intent(this, HideService.class));
        // Terminates the whole process, not only this activity.
        System.exit(0);
    }

    /**
     * Installs MultiDex off the main thread. Failures are only logged, and onPostExecute still
     * starts the delayed navigation.
     */
    class MultidexTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                MultiDex.install(getApplication());
                MultidexUtil.installFinish(getApplication());
            } catch (Exception e) {
                LogUtil.e(e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            startInit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startHideService();
        context = this;

        // 设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_launcher);
        welcomeView = (ImageView) findViewById(R.id.iv_welcome);
        // From API 21 the runtime loads multiple dex files by itself, so the wait applies only to
        // older versions.
        if (Build.VERSION.SDK_INT < 21) {
            if (MultidexUtil.needWait(this)) {
                new MultidexTask().execute();
            } else {
                startInit();
            }
        } else {
            startInit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Cancels the pending navigation if the splash is destroyed within the first second.
            handler.removeCallbacksAndMessages(null);
        }
        if (welcomeView != null) {
            welcomeView.setBackgroundResource(0);
        }
        // Leaving before routing, for example pressing back during the splash, ends the process.
        if (navigated) {
            stopService(new Intent(this, HideService.class));
        } else {
            stopAndExit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Holds the activity only through a WeakReference, so the handler does not keep it strongly
     * reachable.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<Activity> activityRef;

        private WeakHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtil.v("onTrimMemory:level=" + level);
    }
}
