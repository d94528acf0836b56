package com.valrivel.common.http.listener;

import android.content.Context;

/** Saves a parsed answer locally; runs on the request's worker thread, before the answer is delivered. */
public interface LocalProcessor<T> {
    void save2Local(Context context, T data);
}
