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
}
