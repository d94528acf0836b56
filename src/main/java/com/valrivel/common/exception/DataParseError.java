package com.valrivel.common.exception;

import com.android.volley.VolleyError;

/** A server answer that could not be read into the expected type. */
public class DataParseError extends VolleyError {
    public DataParseError(String message) {
        super(message);
    }

    public DataParseError(Throwable cause) {
        super(cause);
    }
}
