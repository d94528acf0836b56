package com.valrivel.common.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/** The app's one Volley queue. */
public class RequestManager {
    private static RequestQueue queue;

    private static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
            queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        return queue;
    }

    /** Queues the request, tagged with the context that asks (unless it has a tag), so cancelAll(context) drops it. */
    public static void doRequest(Request<?> request, Context context) {
        if (request.getTag() == null) {
            request.setTag(context);
        }
        getQueue(context).add(request);
    }

    /** Cancels one request: its answer is not delivered. */
    public static void cancelRequest(Request<?> request) {
        request.cancel();
    }

    /** Cancels the queued and running requests with this tag: their answers are not delivered. */
    public static synchronized void cancelAll(Object tag) {
        if (queue != null) {
            queue.cancelAll(tag);
        }
    }
}
