package com.obteria.macyandlarry.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * Small ready-made dialogs.
 */
public class DialogUtil {

    private static final DialogUtil instance = new DialogUtil();

    /** The one progress dialog shown through the shared instance. */
    private ProgressDialog progressDialog;

    public static DialogUtil getInstance() {
        return instance;
    }

    /**
     * Shows a progress dialog with the message, closing the one shown before.
     */
    public void showProgressDialog(Context context, String msg) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Shows a dialog without a title holding the layout, placed by gravity, widthRatio of the screen wide.
     */
    public static Dialog showNotitleCustoDialogInWindowCenter(Context context, int layoutRes, int gravity,
                                                              float widthRatio) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio);
        window.setAttributes(params);
        dialog.show();
        return dialog;
    }

    /**
     * A notice with a title, a message and one button that closes it.
     */
    public static AlertDialog showDialog(Context context, String title, String msg) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * A notice without a title: the message and one button that closes it.
     */
    public static AlertDialog showDialog(Context context, String msg) {
        return showDialog(context, null, msg);
    }
}
