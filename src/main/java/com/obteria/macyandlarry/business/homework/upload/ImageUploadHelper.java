/*
 * Uploads local images one after another on an IO thread. For each path it makes a resampled
 * original and a thumbnail with PictureUtil, uploads both through MultipartUploader, and pairs the
 * two returned server names in a SampleResult. Results are delivered on the main thread in the
 * order of paths. The first failure stops the loop and ends the stream with onError.
 */
package com.obteria.macyandlarry.business.homework.upload;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.obteria.macyandlarry.api.upload.MultipartUploader;
import com.obteria.macyandlarry.entity.SampleResult;
import com.obteria.macyandlarry.entity.UploadResultEntity;
import com.obteria.macyandlarry.parser.UploadResultParser;
import com.obteria.macyandlarry.util.PictureUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 上传图片：每张先重采样出原图和缩略图(PictureUtil)，两者都传到上传服务；结果为它们在服务器上的地址。
 */
public class ImageUploadHelper {

    /** 可以上传的最大图片(同 toast_img_max) */
    private static final long MAX_SIZE = 20L * 1024 * 1024;

    /** 图片不超过 20M */
    public boolean checkSize(File file) {
        // Exactly 20 × 1024 × 1024 = 20,971,520 bytes is still allowed; a missing file has length
        // 0 and also passes.
        return file.length() <= MAX_SIZE;
    }

    /**
     * 依次上传本机图片 paths；在后台线程上传，结果(每张的原图和缩略图网址，SampleResult)在主线程交出。一张失败则整个
     * 失败(onError)。
     */
    public Observable<List<SampleResult>> upload(final List<String> paths) {
        // Nothing runs until subscription, and an empty paths list emits an empty result.
        return Observable.fromCallable(new Callable<List<SampleResult>>() {
            @Override
            public List<SampleResult> call() throws Exception {
                List<SampleResult> results = new ArrayList<SampleResult>();
                for (String path : paths) {
                    File origina = PictureUtil.getSampOriginalPic(path);
                    File thumbnail = PictureUtil.getThumbnail(path);
                    // A failed resample of either file stops everything before this image is
                    // uploaded.
                    if (origina == null || thumbnail == null) {
                        throw new VolleyError("图片处理失败");
                    }
                    // The original is uploaded before the thumbnail; on any failure the results
                    // gathered for earlier images are dropped.
                    results.add(new SampleResult(uploadFile(origina), uploadFile(thumbnail)));
                }
                return results;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static String uploadFile(File file) throws Exception {
        // The RequestFuture serves as both listener and error listener. get() blocks the IO thread
        // until the upload answers, and a failed request surfaces as an ExecutionException from
        // get().
        RequestFuture<String> future = RequestFuture.newFuture();
        MultipartUploader.upload(null, null, Collections.singletonMap("filename", file), future, future);
        UploadResultEntity result = new UploadResultParser().parse(future.get());
        // Only issuc equal to 1 counts as success. Otherwise the server's message, or a fixed text
        // when nothing parsed, becomes the error.
        if (result == null || result.issuc != 1) {
            throw new VolleyError(result == null ? "图片上传失败" : result.getMsg());
        }
        return result.filename;
    }
}
