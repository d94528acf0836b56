/*
 * Shared base for screens that host fragments: it hands fragments the activity as an Activity or a
 * Context, shows short toasts, and manages progress dialogs. One progress dialog at a time is
 * tracked in progressDialog: showProgress replaces it, and hideProgress and onDestroy close it.
 * Dialogs from createProgressDialog are not tracked, so the caller must close them itself.
 */
package com.obteria.macyandlarry.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/** Base of the screens that hold fragments. */
public class BaseFragmentActivity extends FragmentActivity {

    private ProgressDialog progressDialog;

    public Activity getActivity() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        showMessage(msg);
    }

    public void showToast(int resId) {
        showMessage(getString(resId));
    }

    /** 建好并显示进度框 */
    protected ProgressDialog createProgressDialog(String title, String msg, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        // The dialog can be cancelled only when a listener is given; with a null listener it stays
        // until it is dismissed in code.
        dialog.setCancelable(cancelListener != null);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    protected ProgressDialog showProgressDialog(int resId) {
        showProgress(resId);
        // Returns null when the screen is finishing, because showProgress then creates no dialog.
        return progressDialog;
    }

    protected void dismissProgressDialog() {
        hideProgress();
    }
    protected void showProgress(int resId) {
        // The previous dialog is closed first, so a second call never leaves an untracked dialog
        // on screen.
        hideProgress();
        if (!isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(resId));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    protected void onDestroy() {
        // Closes the tracked dialog before the window goes, so the dialog does not outlive the
        // screen.
        hideProgress();
        super.onDestroy();
    }
}
