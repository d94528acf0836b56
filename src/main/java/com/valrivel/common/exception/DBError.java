package com.valrivel.common.exception;

import com.android.volley.VolleyError;

/** A failure of the local database while handling a request. */
public class DBError extends VolleyError {
    public DBError(Throwable cause) {
        super(cause);
    }
}
