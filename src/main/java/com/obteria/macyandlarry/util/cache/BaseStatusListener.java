package com.obteria.macyandlarry.util.cache;

/**
 * Outcome of a play or download: success, or an error code.
 */
public interface BaseStatusListener {
    void onSuccess();

    void onError(int code);
}
