// Stand-in for the cjt2325 CameraLibrary (not served): the camera view's error listener, called members only.
package com.cjt2325.cameralibrary.listener;

/** The camera could not be used (onError), or recording lacks the microphone permission. */
public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
