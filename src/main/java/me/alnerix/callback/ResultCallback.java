package me.alnerix.callback;

import java.io.File;

/**
 * The result of an image edit: the saved file, or the failure (the edit screen's result code as text).
 */
public interface ResultCallback {
    void onSuccess(File file);

    void onFailure(String message);
}
