package com.obteria.macyandlarry.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obteria.macyandlarry.R;

import java.io.File;

public class GlideUtil {

    /**
     * 加载图片到控件上。
     *
     * @param context 上下文
     * @param url     加载地址
     * @param img     控件
     */
    public static void display(Context context, String url, ImageView img) {
        Glide.with(context).load(url).into(img);
    }

    /**
     * 加载图片到控件上。
     *
     * @param context 上下文
     * @param url     加载地址
     * @param img     控件
     * @param options 配置
     */
    public static void display(Context context, String url, ImageView img, RequestOptions options) {
        Glide.with(context).load(url).apply(options).into(img);
    }

    /**
     * 加载图片到控件上。
     *
     * @param context   上下文
     * @param url       加载地址
     * @param img       控件
     * @param resImgErr 加载过程中展示的占位图片资源
     */
    public static void display(Context context, String url, ImageView img, int resImgErr) {
        // Shown only while loading. A failed load still uses whatever the options give, so use
        // displayWithError for a failure image.
        RequestOptions requestOptions = new RequestOptions().placeholder(resImgErr);
        Glide.with(context).load(url).apply(requestOptions).into(img);
    }

    /**
     * Downloads the resource into Glide's cache and hands the target a File instead of a decoded
     * image.
     */
    public static void display(Context context, String url, SimpleTarget<File> targe) {
        Glide.with(context).asFile().load(url).into(targe);
    }

    /**
     * 加载图片到控件上。
     *
     * @param context   上下文
     * @param url       加载地址
     * @param img       控件
     * @param resImgErr 加载失败后展示的图片资源
     */
    public static void displayWithError(Context context, String url, ImageView img, int resImgErr) {
        RequestOptions requestOptions = new RequestOptions().error(resImgErr);
        Glide.with(context).load(url).apply(requestOptions).into(img);
    }

    /**
     * 加载图片到控件上。
     *
     * @param context   上下文
     * @param url       加载地址
     * @param img       控件
     * @param options 配置
     */
    public static void displayWithTag(Context context, String url, final ImageView img, RequestOptions options) {
        // Glide keeps its request on the view through setTag by default. Using a keyed tag leaves
        // the plain view tag free for adapters.
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(new ImageViewTarget<Drawable>(img) {

                    @Override
                    protected void setResource(@Nullable Drawable resource) {
                        img.setImageDrawable(resource);
                    }

                    @Override
                    public void setRequest(@Nullable Request request) {
                        // Storing the request under the key lets Glide find and cancel the earlier
                        // load when a recycled ImageView gets a new URL.
                        img.setTag(R.id.adapter_item_tag_key, request);
                    }

                    @Nullable
                    @Override
                    public Request getRequest() {
                        // This must return exactly what setRequest stored. Otherwise an old load
                        // is not cleared and may overwrite the new image.
                        return (Request) img.getTag(R.id.adapter_item_tag_key);
                    }
                });
    }
}
