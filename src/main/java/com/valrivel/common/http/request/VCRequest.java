/*
 * Sends a VcomApi as a form POST once, with a 15-second timeout and no disk cache. On Volley's
 * worker thread, parseNetworkResponse decodes the body as UTF-8, parses it, and runs the optional
 * LocalProcessor before the result is delivered. Errors go to the error listener.
 */
package com.valrivel.common.http.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.parser.IParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** A form POST of a VcomApi whose answer is read by a parser and optionally saved locally before delivery. */
public class VCRequest<T> extends Request<T> {
    private final Context context;
    private final VcomApi api;
    private final Response.Listener<T> listener;
    private final IParser<T> parser;
    /**
     * Optional. It must be set before the request is queued, because it is read on the worker
     * thread during parsing.
     */
    private LocalProcessor<T> localProcessor;

    public VCRequest(Context context, VcomApi api, Response.Listener<T> listener,
                     Response.ErrorListener errorListener, IParser<T> parser) {
        super(Method.POST, api.getUrl(), errorListener);
        // Holds the application context, so a queued request keeps no Activity alive.
        this.context = context.getApplicationContext();
        this.api = api;
        this.listener = listener;
        this.parser = parser;
        // Each answer comes from the network; none is stored in Volley's disk cache.
        setShouldCache(false);
        // A 15000 ms timeout, 0 retries and a backoff of 1, so a POST is never sent twice.
        setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
    }

    public void setLocalProcessor(LocalProcessor<T> localProcessor) {
        this.localProcessor = localProcessor;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map as the POST body.
        return api.getParams();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Always decoded as UTF-8, whatever charset the response headers name.
        String body = new String(response.data, StandardCharsets.UTF_8);
        try {
            T result = parser.parse(body);
            if (localProcessor != null) {
                localProcessor.save2Local(context, result);
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (VolleyError e) {
            return Response.error(e);
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Runs on the delivery thread. A null listener just drops the result.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
