/*
 * needWait compares the stored version code with the installed one, and installFinish stores it.
 * After an update the codes differ, so needWait stays true until installFinish runs again.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Remembers, per installed version, that the multidex install has finished, so later starts don't wait for it. */
public class MultidexUtil {
    private static final String KEY = "multidex_installed_version";

    public static boolean needWait(Context context) {
        return PreferencesUtils.getInt(context, KEY) != getVersionCode(context);
    }

    public static void installFinish(Context context) {
        PreferencesUtils.putInt(context, KEY, getVersionCode(context));
    }

    private static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app cannot find its own package, 0 is used on both sides of the comparison.
            return 0;
        }
    }
}
