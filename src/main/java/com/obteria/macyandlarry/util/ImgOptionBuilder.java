/*
 * Builds a new DisplayImageOptions on each call, for full-size images, thumbnails and profile
 * pictures.
 */
package com.obteria.macyandlarry.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal Image Loader 的显示选项。
 */
public class ImgOptionBuilder {

    /** 原图：缓存在磁盘(不占内存缓存)，按照片的EXIF方向显示 */
    public static DisplayImageOptions getSourseImgOptions() {
        // Leaving out cacheInMemory keeps full-size images out of the memory cache, so each
        // showing reads them from the disk cache.
        return new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /** 缩略图：缓存在内存和磁盘，按照片的EXIF方向显示 */
    public static DisplayImageOptions getThumbImgOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /** 头像：加载中、地址为空或加载失败时显示 drawableRes；缓存在内存和磁盘 */
    public static DisplayImageOptions getHeaderOptions(int drawableRes) {
        // The same drawable stands in for all three cases, so an empty URL and a failed load look
        // like a picture that is still loading.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableRes)
                .showImageForEmptyUri(drawableRes)
                .showImageOnFail(drawableRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
