/*
 * Turns an asynchronous VCRequest into a blocking call. instance queues the request through
 * RequestManager with one RequestFuture as both its listener and error listener. getResult then
 * blocks until that future holds the parsed answer or the error. RequestManager's queue delivers
 * answers on the main thread, so blocking that thread would wait forever.
 */
package com.valrivel.common.http.request;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.parser.IParser;

import java.util.concurrent.ExecutionException;

/** A VCRequest waited for on the calling thread (never the main thread). */
public class SynRequest {
    /**
     * Receives the success through onResponse and the failure through onErrorResponse, then
     * releases get().
     */
    private final RequestFuture<Object> future = RequestFuture.newFuture();

    private SynRequest() {
    }

    @SuppressWarnings("unchecked")
    public static SynRequest instance(Context context, VcomApi api, IParser<?> parser) {
        SynRequest request = new SynRequest();
        // The unchecked cast lets a parser of any type fill the Object future.
        RequestManager.doRequest(new VCRequest<>(context, api, request.future, request.future,
                (IParser<Object>) parser), context);
        return request;
    }

    /**
     * Blocks with no timeout. The request's own 15-second timeout ends it with an error.
     */
    public Object getResult() throws VolleyError {
        try {
            return future.get();
        } catch (InterruptedException e) {
            throw new VolleyError(e);
        } catch (ExecutionException e) {
            // RequestFuture wraps a delivered VolleyError in ExecutionException, so unwrapping
            // rethrows the original error type.
            if (e.getCause() instanceof VolleyError) {
                throw (VolleyError) e.getCause();
            }
            throw new VolleyError(e.getCause());
        }
    }
}
