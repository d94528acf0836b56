/*
 * Runs one system camera or picker request per launch and reports its outcome. onCreate reads the
 * mode and request code from the Intent that GalleryFinal.open builds and starts the system
 * request. A recreated instance only restores cameraPath and waits. onActivityResult turns the
 * answer into PhotoInfo paths, using toPath for picker Uris. Success and failure both go through
 * the static GalleryFinal.callback, which is cleared before it is called, so the callback may
 * start another pick.
 */
package com.valrivel.common.galleryfinal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.obteria.macyandlarry.config.AppConfig;
import com.obteria.macyandlarry.util.FileProviderUtil;
import com.valrivel.common.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's screen without a face of its own: it opens the system camera (into a new file under
 * AppConfig.basePath/unxin/images/camera/) or the system picture picker (several at once), hands the photos' paths
 * to GalleryFinal's callback, and closes. A picked picture that is not a file is copied into the cache folder.
 */
public class PhotoPickActivity extends Activity {
    /**
     * Intent extra keys shared with GalleryFinal, which fills them in.
     */
    static final String EXTRA_MODE = "gallery_mode";
    static final String EXTRA_REQUEST_CODE = "gallery_request_code";
    static final String EXTRA_MAX_SIZE = "gallery_max_size";
    static final int MODE_CAMERA = 1;
    static final int MODE_GALLERY = 2;
    /**
     * Only one system request is ever started, so onActivityResult does not check the request
     * code.
     */
    private static final int REQUEST_SYSTEM = 1;

    private int requestCode;
    /**
     * Non-null only in camera mode; onActivityResult uses it to choose the camera branch. It is
     * saved across recreation.
     */
    private String cameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the restore check, so a recreated instance still reports with the caller's
        // code.
        requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0);
        // When recreated, the system request started earlier is still pending and its result comes
        // to this instance, so starting another would open a second camera or picker.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("camera_path");
            return;
        }
        Intent intent;
        if (getIntent().getIntExtra(EXTRA_MODE, MODE_GALLERY) == MODE_CAMERA) {
            // The current time in milliseconds gives each shot a new file name.
            File file = new File(AppConfig.basePath + "/unxin/images/camera/", System.currentTimeMillis() + ".jpg");
            // The folder must exist before the camera app writes into the file.
            file.getParentFile().mkdirs();
            cameraPath = file.getAbsolutePath();
            // The camera app writes the photo to the FileProviderUtil Uri of that file, which
            // needs the granted write permission.
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtil.getFileUri(this, file))
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            // The picker may return several images. The caller's maximum is not passed to it and
            // is applied only when the results are read.
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    .setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            startActivityForResult(intent, REQUEST_SYSTEM);
        } catch (ActivityNotFoundException e) {
            deliverFailure("没有可用的相机或相册");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_path", cameraPath);
    }

    @Override
    protected void onActivityResult(int request, int resultCode, Intent data) {
        super.onActivityResult(request, resultCode, data);
        // Cancelling, or backing out of the camera or picker, ends in a failure with "cancelled".
        if (resultCode != RESULT_OK) {
            deliverFailure("cancelled");
            return;
        }
        List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
        if (cameraPath != null) {
            // In camera mode the result Intent is ignored and the photo is the file itself. A
            // missing or empty file adds nothing, which ends in the failure below.
            if (new File(cameraPath).length() > 0) {
                photos.add(new PhotoInfo(cameraPath));
            }
        } else if (data != null) {
            int max = getIntent().getIntExtra(EXTRA_MAX_SIZE, 9);
            List<Uri> uris = new ArrayList<Uri>();
            ClipData clip = data.getClipData();
            // A multiple pick arrives as ClipData, a single pick as getData().
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            for (Uri uri : uris) {
                String path = toPath(uri);
                // Unreadable Uris are skipped and the maximum caps the list. Example: 12 picked
                // with max 9, the second unreadable, keeps the 1st and 3rd–10th and drops the last
                // two.
                if (path != null && photos.size() < max) {
                    photos.add(new PhotoInfo(path));
                }
            }
        }
        if (photos.isEmpty()) {
            deliverFailure("没有得到照片");
        } else {
            // Taken and cleared before finish() and the call, so a pick started from inside the
            // callback keeps its own callback.
            GalleryFinal.OnHanlderResultCallback callback = GalleryFinal.callback;
            GalleryFinal.callback = null;
            finish();
            if (callback != null) {
                callback.onHanlderSuccess(requestCode, photos);
            }
        }
    }

    /** A file: Uri's path, a media Uri's file, else a copy of its content in the cache folder; null on failure. */
    private String toPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // The DATA column gives the picture's own file. It is used only if that file exists.
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File copy;
        try {
            // Copies the stream into a new pick_*.jpg in the cache folder in 8 KB chunks. Any
            // exception returns null, so the caller skips this Uri.
            copy = File.createTempFile("pick_", ".jpg", getCacheDir());
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The same order as on success: take the callback, clear it, close the screen, then report.
     */
    private void deliverFailure(String message) {
        GalleryFinal.OnHanlderResultCallback callback = GalleryFinal.callback;
        GalleryFinal.callback = null;
        finish();
        if (callback != null) {
            callback.onHanlderFailure(requestCode, message);
        }
    }
}
