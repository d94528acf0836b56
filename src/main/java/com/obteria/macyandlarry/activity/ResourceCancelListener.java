/*
 * Cancel button of the resource dialog: it only closes the dialog, and it does not keep the
 * activity it is given.
 */
package com.obteria.macyandlarry.activity;

import android.content.DialogInterface;

/**
 * 资源提示框的“取消”
 */
class ResourceCancelListener implements DialogInterface.OnClickListener {

    ResourceCancelListener(ZiYuanWebViewActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
