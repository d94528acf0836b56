// Stand-in for the Androids helper library (cn.forward.androids, 1993hzw/Androids 1.3, used by Doodle), which is not
// served: a small working replacement with only the members the app calls.
package cn.forward.androids.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

/** Pictures: decoding a file no bigger than needed, and adding a file to the gallery. */
public class ImageUtils {

    /** The picture at path, shrunk to about the screen's size; null when it can't be read. */
    public static Bitmap createBitmapFromPath(String path, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return createBitmapFromPath(path, metrics.widthPixels, metrics.heightPixels);
    }

    /** The picture at path, shrunk (by powers of two) to at most about maxWidth × maxHeight; null when unreadable. */
    public static Bitmap createBitmapFromPath(String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (maxWidth > 0 && maxHeight > 0
                && (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /**
     * Adds a copy of the picture file to the gallery (MediaStore, Pictures/Doodle). The copy is best-effort: a failure
     * to write it is logged, the picture itself is already saved.
     */
    public static void addImage(ContentResolver resolver, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, new java.io.File(path).getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Doodle");
        android.net.Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return;
        }
        try (java.io.InputStream in = new java.io.FileInputStream(path);
             java.io.OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (java.io.IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }
}
