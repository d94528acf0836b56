/*
 * Checks whether any installed activity can handle an intent.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 系统相关的工具。
 */
public class SystemUtil {

    /** 系统中有能打开 intent 的页面 */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which is what
        // startActivity resolves. A true result means the launch should find a target.
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
