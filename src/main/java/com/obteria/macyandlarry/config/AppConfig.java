package com.obteria.macyandlarry.config;

import android.os.Environment;

/**
 * Where the app keeps its files: everything lives under basePath + "/unxin/...".
 */
public class AppConfig {
    /** The external storage root. */
    public static String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
}
