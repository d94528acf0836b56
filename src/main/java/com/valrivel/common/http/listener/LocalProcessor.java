package com.valrivel.common.http.listener;

import android.content.Context;

import com.valrivel.common.exception.DBError;

/**
 * Saves a parsed answer locally; runs on the request's worker thread, before the answer is delivered. A DBError makes
 * the request fail with it.
 */
public interface LocalProcessor<T> {
    void save2Local(Context context, T data) throws DBError;
}
