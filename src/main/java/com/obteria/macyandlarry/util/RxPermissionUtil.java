/*
 * Checks runtime permissions through XXPermissions and, when any are missing, first shows a dialog
 * carrying the caller's explanation. Callers take the shared instance from getInstance and call
 * request with a listener. onGrant runs at once if everything is already granted, or later once
 * the user allows every requested permission. A permanent denial opens the system permission
 * screen instead of notifying the listener. An ordinary denial shows the failure text as a toast
 * and then calls onDenied.
 */
package com.obteria.macyandlarry.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class RxPermissionUtil {

    private static RxPermissionUtil instance;

    /**
     * The whole method holds the class lock, so concurrent first calls still create only one
     * instance.
     */
    public static synchronized RxPermissionUtil getInstance() {
        if (instance == null) {
            synchronized (RxPermissionUtil.class) {
                instance = new RxPermissionUtil();
            }
        }
        return instance;
    }

    public interface CheckPermissionListener {
        void onGrant();

        void onDenied();
    }

    /**
     * Resolves the failure text from a string resource id and delegates to the String overload, so
     * both paths behave the same.
     */
    public void request(Activity activity, String[] permissions, String message, int failedMsgId, CheckPermissionListener listener) {
        request(activity, permissions, message, activity.getString(failedMsgId), listener);
    }

    public void request(Activity activity, String[] permissions, String message, String failedMsg, CheckPermissionListener listener) {
        boolean hasPermission = XXPermissions.isGranted((Context) activity, permissions);
        LogUtil.d("RxPermissionUtil::hasPermission::" + hasPermission);
        if (hasPermission) {
            listener.onGrant();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            // Only this button starts the system request; pressing "取消" just closes the dialog,
            // and neither listener method is called.
            builder.setPositiveButton("申请", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    XXPermissions.with((Context) activity)
                            .permission(permissions)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    LogUtil.d("RxPermissionUtil::onGranted::all::" + all);
                                    // When only some permissions were granted, all is false and
                                    // nothing is reported here; the caller hears only through
                                    // onDenied for the rest.
                                    if (all) {
                                        listener.onGrant();
                                    }
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    LogUtil.d("RxPermissionUtil::onDenied::never::" + never);
                                    // never is true when a permission was denied with "don't ask
                                    // again". The user is then sent to the settings page, and the
                                    // listener is not told.
                                    if (never) {
                                        XXPermissions.startPermissionActivity(activity, permissions);
                                    } else {
                                        Toast.makeText(activity, failedMsg, Toast.LENGTH_SHORT).show();
                                        listener.onDenied();
                                    }
                                }
                            });
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
}
