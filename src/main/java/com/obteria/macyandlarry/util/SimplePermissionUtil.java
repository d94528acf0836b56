/*
 * Requests permissions through PermissionManager on the UI thread and reports success only. The
 * callback's onGrant is posted back to the UI thread. Denial and deny-without-reminder are left
 * empty, so callers get no call in those cases.
 */
package com.obteria.macyandlarry.util;

import android.app.Activity;

import com.permission.handler.NoRemindPermissionHandler;
import com.valrivel.utils.permission.PermissionManager;

public class SimplePermissionUtil {

    /**
     * The holder class is initialised on the first getInstance call, so the JVM creates the single
     * instance lazily and only once.
     */
    private static class SingletonHolder {
        private static final SimplePermissionUtil INSTANCE = new SimplePermissionUtil();
    }

    //私有化构造方法
    private SimplePermissionUtil() {
    }

    public static final SimplePermissionUtil getInstance() {
        return SimplePermissionUtil.SingletonHolder.INSTANCE;
    }

    /**
     * 请求权限
     */
    public void requestPermisstion(final Activity activity, final String[] manifestPermissions, final Callback callback){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionManager.getInstance().requestPermissions(activity, manifestPermissions, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGrant() {
                        // Re-posting keeps callback.onGrant on the UI thread whatever thread
                        // PermissionManager reports on; a null callback is simply skipped.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(callback != null){
                                    callback.onGrant();
                                }
                            }
                        });
                    }

                    @Override
                    public void onDenied() {

                    }

                    @Override
                    public void onDenyAndNoRemind(NoRemindPermissionHandler onHandleNoRemindPermission) {

                    }
                });
            }
        });
    }

    /**
     * 回调接口
     */
    public interface Callback{
        void onGrant();
    }
}
