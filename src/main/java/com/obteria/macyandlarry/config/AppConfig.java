package com.obteria.macyandlarry.config;

import android.os.Environment;

/**
 * Where the app keeps its files: everything lives under basePath + "/unxin/...".
 */
public class AppConfig {
    /** The external storage root. */
    public static String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /** The same root (the camera's video folder is built on it). */
    public static String ROOT_PATH = basePath;
    /** Photos taken for a pick, under the external storage root. */
    public static final String PHOTO_DIR = "/unxin/images/camera/";
    /** The compressed copy of a picked photo, under the external storage root. */
    public static final String COMPRESS_DIR = "/unxin/images/compress";
}
