/*
 * Checks every permission against the application context and stops at the first one not granted.
 * Each name is trimmed first, and an empty argument list returns true.
 */
package com.valrivel.utils.permission;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.obteria.macyandlarry.UxinApplication;

/**
 * 权限检查(用应用的 Context)。
 */
public class PermissionUtils {

    /** 这些权限是否都已授予 */
    public static boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(UxinApplication.getContext(), permission.trim())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
