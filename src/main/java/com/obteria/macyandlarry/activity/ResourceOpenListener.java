/*
 * Open button of the resource dialog: it closes the dialog and opens the url directly with
 * ActivityDelayHelper.openDocument, without downloading.
 */
package com.obteria.macyandlarry.activity;

import android.content.DialogInterface;

import com.obteria.macyandlarry.activity.base.ActivityDelayHelper;
import com.obteria.macyandlarry.util.FileUtil;

/**
 * 资源提示框的“打开”：不下载，直接在线打开资源
 */
class ResourceOpenListener implements DialogInterface.OnClickListener {

    private final ZiYuanWebViewActivity activity;
    /**
     * Fixed when the dialog is built; the file name passed to openDocument is taken from this same
     * url.
     */
    private final String url;

    ResourceOpenListener(ZiYuanWebViewActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityDelayHelper.openDocument(activity, FileUtil.getFileNameByUrlOrginal(url), url);
    }
}
