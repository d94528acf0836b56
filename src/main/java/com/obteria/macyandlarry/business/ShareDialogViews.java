package com.obteria.macyandlarry.business;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

/**
 * The views of the attachment action dialog (DialogUtil.shareNoticeInfo): copy, the divider after it, delete and
 * cancel. The caller sets what delete and cancel do.
 */
public class ShareDialogViews {
    private final Dialog dialog;
    private final View divider;
    private final Button cancelButton;
    private final Button deleteButton;

    public ShareDialogViews(Dialog dialog, View divider, Button cancelButton, Button deleteButton) {
        this.dialog = dialog;
        this.divider = divider;
        this.cancelButton = cancelButton;
        this.deleteButton = deleteButton;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public View getDivider() {
        return divider;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public Button getDeleteButton() {
        return deleteButton;
    }
}
