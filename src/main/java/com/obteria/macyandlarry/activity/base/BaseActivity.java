package com.obteria.macyandlarry.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ErrorMessageParser;

/**
 * Base of the app's screens. The subclasses call its helpers under several names: the names that mean the same thing
 * share one body (one progress dialog, one toast, one way to open a screen).
 */
public class BaseActivity extends Activity {
    public static int screenWidth;
    public static int screenHeight;

    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    public Context getContext() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public Context getPageContext() {
        return this;
    }

    public Context getHostContext() {
        return this;
    }
    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void openActivityWithBundle(Class<?> cls, Bundle bundle) {
        openActivity(cls, bundle);
    }

    public void startPage(Class<?> cls, Bundle bundle) {
        openActivity(cls, bundle);
    }

    /** Shows the parsed message of a failed request and closes the progress dialog. */
    public Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                showToast(new ErrorMessageParser().getErrorMessage(getContext(), error));
            }
        };
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToastRes(int resId) {
        showToast(resId);
    }
    public void showMessage(String msg) {
        showToast(msg);
    }

    public void showWarning(int resId) {
        showToast(resId);
    }

    protected ProgressDialog createProgressDialog(String title, String msg, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelListener != null);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    protected ProgressDialog showProgressDialog(String title, String msg) {
        dismissProgressDialog();
        if (!isFinishing()) {
            progressDialog = createProgressDialog(title, msg, null);
            progressDialog.show();
        }
        return progressDialog;
    }

    public void showProgressDialog(String msg) {
        showProgressDialog(null, msg);
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(null, getString(resId));
    }

    public void showTitledProgressDialog(String title, String msg) {
        showProgressDialog(title, msg);
    }

    public void showLoadingDialog(String msg) {
        showProgressDialog(null, msg);
    }

    public void showLoading(String msg) {
        showProgressDialog(null, msg);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    protected void hideProgressDialog() {
        dismissProgressDialog();
    }

    protected void showProgress(int resId) {
        showProgressDialog(resId);
    }

    protected void dismissProgress() {
        dismissProgressDialog();
    }

    protected void hideProgress() {
        dismissProgressDialog();
    }

    protected void showProgress(String title, String msg) {
        showProgressDialog(title, msg);
    }

    protected void clearPendingState() {
        dismissProgressDialog();
    }
    /**
     * The title bar's back button (image_btn_left), when the layout has one: shown, and it closes the screen.
     */
    protected void initTitleBar() {
        View back = findViewById(R.id.image_btn_left);
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void setupTitleBar() {
        initTitleBar();
    }

    /** The title bar's title (R.id.title), when the layout has one. */
    protected void setTitleText(int resId) {
        View title = findViewById(R.id.title);
        if (title instanceof android.widget.TextView) {
            ((android.widget.TextView) title).setText(resId);
        }
    }

    public void showLoading(int resId) {
        showProgressDialog(resId);
    }

    public void hideLoading() {
        dismissProgressDialog();
    }

    protected AlertDialog showAlertDialog(String title, String msg) {
        return showConfirmDialog(title, msg, null, null, null);
    }

    protected AlertDialog showConfirmDialog(String title, String msg, DialogInterface.OnClickListener ok,
                                            DialogInterface.OnClickListener cancel,
                                            DialogInterface.OnDismissListener dismiss) {
        return showConfirmDialog(title, msg, getString(android.R.string.ok),
                cancel == null ? null : getString(android.R.string.cancel), ok, cancel, dismiss);
    }

    public AlertDialog showConfirmDialog(String title, String msg, String okText, String cancelText,
                                         DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel,
                                         DialogInterface.OnDismissListener dismiss) {
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(okText, ok);
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, cancel);
        }
        alertDialog = builder.create();
        alertDialog.setOnDismissListener(dismiss);
        if (!isFinishing()) {
            alertDialog.show();
        }
        return alertDialog;
    }

    public void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }
}
