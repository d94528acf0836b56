/*
 * Builds a new list of guide entries for the permission setup screen, storage first and then
 * microphone. Each entry holds a title, a purpose text and the Android permission it refers to.
 */
package com.obteria.macyandlarry.business;

import android.Manifest;
import android.content.Context;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.PermissionGuideEntity;

import java.util.ArrayList;

/**
 * 权限设置引导的各项：应用申请的(清单中声明的)危险权限及其用途。
 */
public class PermissionGuideProvider {

    public static ArrayList<PermissionGuideEntity> getPermissionGuides(Context context) {
        ArrayList<PermissionGuideEntity> guides = new ArrayList<PermissionGuideEntity>();
        // The titles and purpose texts are read from the given context's resources.
        guides.add(new PermissionGuideEntity(context.getString(R.string.permission_storage),
                context.getString(R.string.permission_storage_desc), Manifest.permission.WRITE_EXTERNAL_STORAGE));
        guides.add(new PermissionGuideEntity(context.getString(R.string.permission_microphone),
                context.getString(R.string.permission_microphone_desc), Manifest.permission.RECORD_AUDIO));
        return guides;
    }
}
