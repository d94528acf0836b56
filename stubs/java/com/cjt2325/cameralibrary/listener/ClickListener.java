// Stand-in for the cjt2325 CameraLibrary (not served): the camera view's left-button listener.
package com.cjt2325.cameralibrary.listener;

/** The camera view's left (close) button was pressed. */
public interface ClickListener {
    void onClick();
}
