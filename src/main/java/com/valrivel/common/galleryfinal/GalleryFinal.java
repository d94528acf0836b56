package com.valrivel.common.galleryfinal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valrivel.common.galleryfinal.model.PhotoInfo;

import java.util.List;

/**
 * Takes a photo or picks photos for the app: init once with a CoreConfig, then open the camera or the gallery; the
 * result comes back to the callback with the request code (PhotoPickActivity does the work).
 */
public class GalleryFinal {

    /** The result of a pick: the photos (success), or why there are none (failure, also when cancelled). */
    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    private static CoreConfig coreConfig;
    static OnHanlderResultCallback callback;

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    /** Takes one photo with the camera. */
    public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(PhotoPickActivity.MODE_CAMERA, requestCode, config, callback);
    }

    /** Picks up to config's maximum of photos from the gallery. */
    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        open(PhotoPickActivity.MODE_GALLERY, requestCode, config, callback);
    }

    private static void open(int mode, int requestCode, FunctionConfig config, OnHanlderResultCallback resultCallback) {
        if (coreConfig == null) {
            if (resultCallback != null) {
                resultCallback.onHanlderFailure(requestCode, "GalleryFinal is not initialised");
            }
            return;
        }
        if (config == null) {
            config = coreConfig.functionConfig;
        }
        callback = resultCallback;
        Context context = coreConfig.context;
        Intent intent = new Intent(context, PhotoPickActivity.class)
                .putExtra(PhotoPickActivity.EXTRA_MODE, mode)
                .putExtra(PhotoPickActivity.EXTRA_REQUEST_CODE, requestCode)
                .putExtra(PhotoPickActivity.EXTRA_MAX_SIZE, config == null ? 9 : config.mutiSelectMaxSize);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
