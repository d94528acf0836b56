/*
 * Checks whether the platform is API level 10 or higher.
 */
package com.obteria.macyandlarry.util;

import android.os.Build;

/**
 * 系统版本。
 */
public class Utils {

    /** Android 2.3.3(API 10)及以上 */
    public static boolean hasGINGERBREAD_MR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
    }
}
