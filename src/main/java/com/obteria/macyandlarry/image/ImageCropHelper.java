/*
 * Starts the doodle editor for an image. An http or https source is first copied to a cache file
 * on a new thread, and the editor then opens back on the UI thread. Any other URI is opened
 * directly with its path. open fills DoodleParams so that the result is saved to a single file.
 */
package com.obteria.macyandlarry.image;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.valrivel.mediapicker.ui.PictureGraffitiActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.hzw.doodle.DoodleParams;

/**
 * 编辑图片(涂鸦、批注)：网上的图片先下载到缓存，再在涂鸦页面打开；编辑后的图片存到 outputPath，结果回到
 * onActivityResult(256, RESULT_OK)。
 */
public class ImageCropHelper {

    /** 编辑图片的请求码 */
    public static final int REQUEST_EDIT = 256;

    /**
     * Created eagerly; the helper has no instance fields, so one instance serves all callers.
     */
    private static final ImageCropHelper instance = new ImageCropHelper();

    public static ImageCropHelper getInstance() {
        return instance;
    }

    public void startEdit(final Activity activity, final Uri source, final String outputPath) {
        // Only these two schemes are downloaded; any other scheme, such as file, takes the else
        // branch.
        if ("http".equals(source.getScheme()) || "https".equals(source.getScheme())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The timestamp in the name gives each download its own cache file.
                    final File local = new File(activity.getCacheDir(), "edit_src_" + System.currentTimeMillis());
                    final boolean ok = download(source.toString(), local);
                    // Opening the editor and showing a Toast both need the UI thread, so the
                    // outcome is posted back with runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                open(activity, local.getAbsolutePath(), outputPath);
                            } else {
                                // Shown when download returns false, either after an exception or
                                // when the file is empty.
                                Toast.makeText(activity, "图片下载失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
        } else {
            open(activity, source.getPath(), outputPath);
        }
    }

    private static void open(Activity activity, String imagePath, String outputPath) {
        DoodleParams params = new DoodleParams();
        params.mImagePath = imagePath;
        params.mSavePath = outputPath;
        // False makes mSavePath the output file itself rather than a folder.
        params.mSavePathIsDir = false;
        PictureGraffitiActivity.start(activity, params, REQUEST_EDIT);
    }

    private static boolean download(String url, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The try-with-resources closes both streams, and the finally still disconnects if
            // reading throws.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                // The loop ends when read returns -1 at end of stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            // An empty download counts as failure, so a zero-byte reply never opens the editor.
            return file.length() > 0;
        } catch (Exception e) {
            // Any error, such as a bad URL or a network failure, returns false after the stack
            // trace is printed.
            e.printStackTrace();
            return false;
        }
    }
}
