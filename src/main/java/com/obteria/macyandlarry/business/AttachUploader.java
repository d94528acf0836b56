package com.obteria.macyandlarry.business;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.api.upload.MultipartUploader;
import com.obteria.macyandlarry.business.event.SendEvent;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.UploadResultEntity;
import com.obteria.macyandlarry.parser.UploadResultParser;
import com.obteria.macyandlarry.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Uploads attachments to the upload service, one after the other. An attachment whose source_url is a local file is
 * sent; on success its source_url becomes the server's URL of the file, so an attachment already uploaded (a server
 * URL) is not sent again. When the list is done a SendEvent is posted (EventBus 2): success, or the first failure
 * with its reason (the rest of the list is then not sent).
 */
public class AttachUploader {

    public void upload(List<AttachDescription> attachments) {
        List<AttachDescription> pending = new ArrayList<AttachDescription>();
        for (AttachDescription item : attachments) {
            if (!item.isAdd && !StringUtil.isEmpty(item.source_url) && !StringUtil.isCommonUrl(item.source_url)) {
                pending.add(item);
            }
        }
        uploadNext(pending, 0);
    }

    private void uploadNext(final List<AttachDescription> pending, final int index) {
        if (index >= pending.size()) {
            EventBus.getDefault().post(new SendEvent(true, null));
            return;
        }
        final AttachDescription item = pending.get(index);
        Map<String, File> files = new HashMap<String, File>();
        files.put("filename", new File(item.source_url));
        try {
            MultipartUploader.upload(null, null, files, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    UploadResultEntity result = new UploadResultParser().parse(response);
                    if (result != null && result.issuc == 1 && !StringUtil.isEmpty(result.filename)) {
                        item.source_url = result.filename;
                        uploadNext(pending, index + 1);
                    } else {
                        EventBus.getDefault().post(new SendEvent(false,
                                result == null || StringUtil.isEmpty(result.msg) ? "附件上传失败" : result.msg));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    EventBus.getDefault().post(new SendEvent(false,
                            new ErrorMessageParser().getErrorMessage(UxinApplication.getContext(), error)));
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new SendEvent(false, "附件读取失败"));
        }
    }
}
