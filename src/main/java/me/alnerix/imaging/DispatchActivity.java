/*
 * Opens IMGEditActivity on an image Uri and reports the result to a ResultCallback. The Uri,
 * callback and optional output file pass through static fields, because the launch intent carries
 * none of them. onCreate reads these fields to build the editor intent, onActivityResult uses
 * them, and onDestroy clears them once the activity is finishing. Calling start again before an
 * edit ends overwrites these fields.
 */
package me.alnerix.imaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.UUID;

import me.alnerix.callback.ResultCallback;

/**
 * 图片编辑分发窗口
 */
public class DispatchActivity extends Activity {
    private static final int REQUEST_CODE = 1;

    static File outputFile;
    static ResultCallback callback;
    static Uri imageUri;

    public static void start(Context context, Uri uri, ResultCallback callback) {
        DispatchActivity.callback = callback;
        imageUri = uri;
        Intent intent = new Intent(context, DispatchActivity.class);
        // Needed because the given context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startWithSavePath(Context context, Uri uri, File outputFile, ResultCallback callback) {
        // Set before start so that onCreate keeps this path instead of making a cache file.
        DispatchActivity.outputFile = outputFile;
        start(context, uri, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated (rotated) while the editor is open: that editor's result comes back here.
        if (savedInstanceState != null) {
            return;
        }
        if (outputFile == null) {
            // The default is a random name in the cache directory, such as cacheDir/<uuid>.jpg.
            outputFile = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
        }
        Intent intent = new Intent(this, IMGEditActivity.class)
                .putExtra("IMAGE_URI", imageUri)
                .putExtra("IMAGE_SAVE_PATH", outputFile.getAbsolutePath());
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (callback == null) {
                // The process was reclaimed while editing: the caller that waited for the result is gone.
            } else if (resultCode == RESULT_OK) {
                deliverResult();
            } else {
                // The message is the result code as text, so RESULT_CANCELED (0) gives "0".
                callback.onFailure("" + resultCode);
            }
            // Finishes in every branch for this request code, so the activity does not stay open.
            finish();
        }
    }

    private void deliverResult() {
        // The same file was sent to the editor as IMAGE_SAVE_PATH.
        callback.onSuccess(outputFile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only after finish(), so the callback has already been invoked; a rotation keeps them.
        if (isFinishing()) {
            callback = null;
            imageUri = null;
            outputFile = null;
        }
    }
}
