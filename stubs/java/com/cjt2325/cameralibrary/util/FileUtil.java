// Stand-in for the cjt2325 CameraLibrary's FileUtil (the app's fork, not served): saving a captured frame.
package com.cjt2325.cameralibrary.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Files of the camera. */
public class FileUtil {

    /**
     * Saves the bitmap as JPEG at (external storage root) + dir + name + ".jpg"; the path, or "" when it could not
     * be written.
     */
    public static String a(String dir, String name, Bitmap bitmap) {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dir);
        folder.mkdirs();
        File file = new File(folder, name + ".jpg");
        try {
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
