/*
 * Download button of the resource dialog: it closes the dialog and passes the stored url to
 * ActivityDelayHelper.startDownload with the resource activity.
 */
package com.obteria.macyandlarry.activity;

import android.content.DialogInterface;

import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;

/**
 * 资源提示框的“下载”：下载资源到本地
 */
class ResourceDownloadListener implements DialogInterface.OnClickListener {

    private final ZiYuanWebViewActivity activity;
    /**
     * Fixed when the dialog is built, so the button always acts on the resource it was shown for.
     */
    private final String url;

    ResourceDownloadListener(ZiYuanWebViewActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityDelayHelper.startDownload(activity, url);
    }
}
