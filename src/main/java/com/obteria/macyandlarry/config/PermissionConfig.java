package com.obteria.macyandlarry.config;

import android.Manifest;

/**
 * Permission sets asked for before a feature is used.
 */
public class PermissionConfig {
    /** Recording a voice clip: the microphone, and storage for the file. */
    public static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /** Taking a photo: the camera, and storage for the picture. */
    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /** Picking a picture from the gallery. */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
