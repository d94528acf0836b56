/*
 * Two helpers for picture files. One resolves the images folder under the app cache and creates
 * it, and the other writes a Bitmap to a file as JPEG and reports whether that worked.
 */
package com.valrivel.mediapicker.tools;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件。
 */
public class FileUtils {

    /** 图片的缓存目录(应用缓存下的 images，没有时建立) */
    public static String getImageCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "images");
        // The result of mkdirs is ignored, so the path is returned whether the folder was created,
        // already existed or could not be made.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** 图片存为 JPEG(质量 95)；写不了时为 false */
    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The compress result is returned as is, so false also covers an encoding failure, not
            // only an I/O error.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both the success and failure paths. out is null only when opening the file
            // threw, for example when the parent folder is missing.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
