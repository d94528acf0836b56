/*
 * Back button of the service-invalid dialog: it closes the dialog and then finishes the resource
 * activity.
 */
package com.obteria.macyandlarry.activity;

import android.content.DialogInterface;

/**
 * 服务无效提示框的“返回”：关闭资源页面
 */
class ServiceInvalidBackListener implements DialogInterface.OnClickListener {

    private final ZiYuanWebViewActivity activity;

    ServiceInvalidBackListener(ZiYuanWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before finish, so it is not left attached to an activity that is
        // finishing.
        dialog.dismiss();
        activity.finish();
    }
}
