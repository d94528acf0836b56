/*
 * Fetches a GIF over HTTP on whatever thread runs it and sends the bytes to the view's handler as
 * message 0, where GifHandler applies them.
 */
package com.obteria.macyandlarry.widget;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a GIF and posts its bytes to the view's handler. A failed download posts nothing.
 */
class GifLoadTask implements Runnable {
    private final GifView view;
    private final String url;

    GifLoadTask(GifView view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits keep a stalled server from holding the thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                byte[] bytes = GifView.readStream(in);
                // Null or empty data from readStream is not sent, leaving the view as it was.
                if (bytes != null && bytes.length > 0) {
                    view.handler.obtainMessage(0, bytes).sendToTarget();
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Errors, including an HTTP error status that makes getInputStream throw, are printed
            // and dropped; the finally blocks still close the stream and disconnect.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
