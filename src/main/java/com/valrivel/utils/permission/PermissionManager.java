/*
 * Requests runtime permissions through RxPermissions and sorts the result into one of three
 * callback outcomes: granted, denied, or denied where some permission can no longer be requested.
 * The no-remind check runs only after a denial arrives, and it reads each permission's current
 * grant state and rationale flag at that moment.
 */
package com.valrivel.utils.permission;

import android.app.Activity;
import android.os.Build;

import com.permission.handler.NoRemindPermissionHandler;
import com.valrivel.common.permission.RxPermissions;

import rx.functions.Action1;

/**
 * 运行时权限的申请。
 */
public class PermissionManager {

    /** 权限申请及打开应用权限设置页的请求码 */
    public static final int REQUEST_CODE = 0x5101;

    private static final PermissionManager instance = new PermissionManager();

    public static PermissionManager getInstance() {
        return instance;
    }

    /** 申请的结果：全部允许、拒绝、拒绝且不再询问 */
    public interface PermissionCallback {
        void onGrant();

        void onDenied();

        void onDenyAndNoRemind(NoRemindPermissionHandler handler);
    }

    /** 申请这些权限，结果交给 callback(为 null 时只申请) */
    public void requestPermissions(final Activity activity, final String[] permissions, final PermissionCallback callback) {
        // The subscriber receives one Boolean for the whole permission array, and a null callback
        // ignores it.
        RxPermissions.getInstance(activity).request(permissions).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (callback == null) {
                    return;
                }
                if (granted) {
                    callback.onGrant();
                } else if (isNoRemind(activity, permissions)) {
                    callback.onDenyAndNoRemind(new NoRemindPermissionHandler());
                } else {
                    callback.onDenied();
                }
            }
        });
    }

    /** 被拒绝且系统不再显示申请理由的权限，是选了“不再询问” */
    private static boolean isNoRemind(Activity activity, String[] permissions) {
        // Below API 23 permissions are granted at install time, so this state cannot occur and the
        // method returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : permissions) {
            // One such permission is enough: with camera denied and no rationale, and storage
            // granted, the method returns true.
            if (!RxPermissions.getInstance(activity).isGranted(permission)
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
