package com.obteria.macyandlarry.config;

import android.Manifest;

/**
 * 应用各处共用的常量。
 */
public class AppConstants {
    /** 扫码要用的权限 */
    public static String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
}
