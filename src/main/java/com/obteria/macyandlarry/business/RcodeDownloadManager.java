/*
 * Starts a download through ActivityDelayHelper for each URL in the given list, in list order.
 */
package com.obteria.macyandlarry.business;

import android.content.Context;

import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;

import java.util.List;

/**
 * 下载网页给出的资源列表
 */
public class RcodeDownloadManager {

    public void download(Context context, List<String> urls) {
        for (String url : urls) {
            ActivityDelayHelper.startDownload(context, url);
        }
    }
}
