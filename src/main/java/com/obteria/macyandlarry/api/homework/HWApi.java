package com.obteria.macyandlarry.api.homework;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.upload.MultipartUploader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Homework calls to the area's servers.
 */
public class HWApi extends ApiHelper {

    /**
     * Uploads a voice file (field "filename") to the upload service, as the signed-in user. The listener gets the
     * stored file's path relative to the upload service; a file that cannot be read goes to the error listener.
     */
    public static void uploadVoice(String filePath, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_name", getRegisterName());
        Map<String, File> files = new HashMap<>();
        files.put("filename", new File(filePath));
        try {
            MultipartUploader.upload(getUploadUrlForUser(R.string.url_upload_voice), params, files, listener,
                    errorListener);
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError(e));
            }
        }
    }
}
