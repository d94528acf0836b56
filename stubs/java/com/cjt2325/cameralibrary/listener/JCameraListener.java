// Stand-in for the cjt2325 CameraLibrary (not served): the camera view's result listener, called members only.
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

/** A photo was taken, or a video recorded (its file path and first frame). */
public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
