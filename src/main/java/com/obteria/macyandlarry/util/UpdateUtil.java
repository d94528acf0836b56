/*
 * Reads the installed app's version name and code from the package manager. Both fall back to a
 * default when the app's own package info cannot be read.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 已安装版本的信息。
 */
public class UpdateUtil {

    /** 已安装的版本名(versionName)，读不到时为 "" */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** 已安装的版本号(versionCode)，读不到时为 0 */
    @SuppressWarnings("deprecation")
    public static int getCurSetupVersionId(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is deprecated on newer platforms but still holds the int code, which the
        // annotation above allows.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 request only the basic package fields, and both version fields are among
            // them.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Lookup of the app's own package name is not expected to fail, but a failure becomes
            // null and each caller falls back.
            return null;
        }
    }
}
