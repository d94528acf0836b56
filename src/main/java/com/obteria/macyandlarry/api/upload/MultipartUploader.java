/*
 * Sends one multipart/form-data POST. upload picks the target URL, and buildBody writes the whole
 * form into memory: text fields first, then files. Each part opens with the boundary line, and the
 * form closes with the boundary followed by two dashes. MultipartRequest carries the body and the
 * matching content type into the Volley queue, decodes the answer as text and hands it to the
 * listener. Failures go to the error listener given to Volley.
 */
package com.obteria.macyandlarry.api.upload;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.ApiHelper;
import com.valrivel.common.http.RequestManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Posts text fields and files as multipart/form-data through the app's Volley queue. The answer body is handed to
 * the listener as text. Without a URL the files go to the upload service's file path (R.string.url_upload_file).
 */
public class MultipartUploader {
    private static final String CHARSET = "UTF-8";
    private static final int TIMEOUT_MS = 60 * 1000;

    /**
     * @param url    target URL; null or empty means the upload service's file path
     * @param params text fields, may be null
     * @param files  field name to file, may be null
     * @throws IOException when a file cannot be read
     */
    public static void upload(String url, Map<String, String> params, Map<String, File> files,
                              Response.Listener<String> listener, Response.ErrorListener errorListener) throws IOException {
        if (TextUtils.isEmpty(url)) {
            url = ApiHelper.getUploadUrl(R.string.url_upload_file);
        }
        // The boundary must not occur inside the part data. Adding the current time makes it
        // differ from one upload to the next.
        String boundary = "----UxinFormBoundary" + System.currentTimeMillis();
        byte[] body = buildBody(boundary, params, files);
        MultipartRequest request = new MultipartRequest(url, boundary, body, listener, errorListener);
        // A retry count of 0 allows a single attempt within the one-minute timeout, so a slow
        // upload fails instead of being posted a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestManager.doRequest(request, UxinApplication.getContext());
    }

    private static byte[] buildBody(String boundary, Map<String, String> params, Map<String, File> files) throws IOException {
        // The whole body, file bytes included, is held in memory until the request is queued, so
        // its size grows with the total size of the files.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                write(out, "--" + boundary + "\r\n");
                write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
                write(out, "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n");
                // A null value is sent as an empty field. The trailing CRLF ends the part before
                // the next boundary line.
                write(out, (entry.getValue() == null ? "" : entry.getValue()) + "\r\n");
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                write(out, "--" + boundary + "\r\n");
                // Each file part carries its field name and the file's own name, for example
                // name="filename"; filename="a.jpg".
                write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                        + file.getName() + "\"\r\n");
                write(out, "Content-Type: application/octet-stream\r\n\r\n");
                // Opening a missing or unreadable file throws IOException, which leaves upload
                // before anything is queued.
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    // The stream is closed in finally, so a read error partway through a file
                    // still releases it.
                    in.close();
                }
                write(out, "\r\n");
            }
        }
        // The closing delimiter, the boundary followed by "--", tells the server that no more
        // parts follow.
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
        // Header lines and field values are encoded as UTF-8, matching the charset named in each
        // text part.
        byte[] bytes = text.getBytes(CHARSET);
        out.write(bytes, 0, bytes.length);
    }

    private static class MultipartRequest extends Request<String> {
        private final String boundary;
        private final byte[] body;
        private final Response.Listener<String> listener;

        MultipartRequest(String url, String boundary, byte[] body, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.boundary = boundary;
            this.body = body;
            this.listener = listener;
        }

        @Override
        public String getBodyContentType() {
            // This must use the same boundary string as buildBody, or the server cannot split the
            // parts.
            return "multipart/form-data; boundary=" + boundary;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return body;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String text;
            try {
                // The charset comes from the Content-Type header, with UTF-8 when none is named.
                // An unsupported charset falls back to the platform default.
                text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
            } catch (UnsupportedEncodingException e) {
                text = new String(response.data);
            }
            // Every answer that arrives is delivered as a success. Whether the upload actually
            // worked is read from the text by the caller.
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            // With a null listener, the answer is dropped.
            if (listener != null) {
                listener.onResponse(response);
            }
        }
    }
}
