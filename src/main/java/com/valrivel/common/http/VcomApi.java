/*
 * Holds one call's URL and a form parameter map that VCRequest sends as its POST body.
 */
package com.valrivel.common.http;

import java.util.HashMap;
import java.util.Map;

/** A server call: its URL and its form parameters. */
public class VcomApi {
    private final String url;
    private final Map<String, String> params = new HashMap<>();

    public VcomApi(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void addParams(String key, String value) {
        // Null becomes an empty string, so no null reaches the form body. The same key again
        // replaces the earlier value.
        params.put(key, value == null ? "" : value);
    }

    public Map<String, String> getParams() {
        // Returns the live map, not a copy.
        return params;
    }
}
