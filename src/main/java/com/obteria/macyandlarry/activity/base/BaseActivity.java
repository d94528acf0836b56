/*
 * Common base for screens. It records the display size in shared static fields, owns at most one
 * progress dialog and one alert dialog and closes both on destroy, and listens for connectivity
 * and hotspot changes only while resumed. Each show call first dismisses the previous dialog of
 * that kind, so dialogs never stack. The many helper names route to a few bodies, and subclasses
 * override the empty hooks for network, hotspot and refresh events.
 */
package com.obteria.macyandlarry.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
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
    /**
     * Set from the display metrics by every onCreate, so these hold the pixel size seen by the
     * most recently created screen.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * The one progress dialog this screen owns, or null when none is shown; showProgressDialog
     * replaces it and dismissProgressDialog nulls it.
     */
    private ProgressDialog progressDialog;
    /**
     * The one alert dialog this screen owns; showConfirmDialog dismisses the previous one before
     * building a new one.
     */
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
        // Both dialogs are dismissed here so that none outlives the screen's window.
        dismissProgressDialog();
        dismissDialog();
        super.onDestroy();
    }

    public Context getContext() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    /** 前台时收听网络和 Wi-Fi 热点的变化，交给 onNetworkAvailabilityChanged、onWifiApStateChanged。 */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // EXTRA_NO_CONNECTIVITY is true when no network remains, so it is negated; a
                // missing extra counts as connected.
                onNetworkAvailabilityChanged(!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
            } else {
                // 系统的 WIFI_AP_STATE_*(10 正在关闭 … 14 失败)减 10：0 正在关闭，1 已关闭，2 正在开启，3 已开启
                onWifiApStateChanged(intent.getIntExtra("wifi_state", 14) - 10);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so the hooks fire only while the
        // screen is in front; the two calls must stay paired, because unregistering a receiver
        // that isn't registered throws.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(networkReceiver);
        super.onPause();
    }

    /** Wi-Fi 热点的状态变了(见 networkReceiver) */
    protected void onWifiApStateChanged(int state) {
    }

    /** 网络连上或断开了 */
    protected void onNetworkAvailabilityChanged(boolean available) {
    }

    /** 页面的数据需要重新读取(如所在的标签页再次选中时) */
    protected void onDataRefresh() {
    }

    public Context getPageContext() {
        return this;
    }

    public Context getHostContext() {
        return this;
    }
    public void openActivity(Class<?> cls) {
        // Passes no extras; the two-argument form adds the bundle only when it isn't null.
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
                // ErrorMessageParser turns the VolleyError into a readable message using this
                // screen as its context.
                showToast(new ErrorMessageParser().getErrorMessage(getContext(), error));
            }
        };
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        // Resolves the string resource, then uses the String form, so every toast variant shares
        // one body.
        showToast(getString(resId));
    }

    public void showToastRes(int resId) {
        showToast(resId);
    }
    public void showToastMessage(String msg) {
        showToast(msg);
    }

    /** 提示框(只有"确定") */
    public void showMessageDialog(String msg) {
        // A null title and null listeners give a dialog with only the OK button.
        showAlertDialog(null, msg);
    }

    public void dismissLoading() {
        dismissProgressDialog();
    }

    /** 标题栏的返回键(同 initTitleBar) */
    protected void showBackButton() {
        initTitleBar();
    }

    public void showMessage(String msg) {
        showToast(msg);
    }

    public void showWarning(int resId) {
        showToast(resId);
    }

    /** 建好并显示进度框 */
    protected ProgressDialog createProgressDialog(String title, String msg, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        // The dialog is cancelable only when a cancel listener is given; without one, back presses
        // and outside taps don't close it.
        dialog.setCancelable(cancelListener != null);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    protected ProgressDialog showProgressDialog(String title, String msg) {
        // Any earlier dialog is closed first; when the screen is finishing, no new one is made and
        // the returned value is null.
        dismissProgressDialog();
        if (!isFinishing()) {
            progressDialog = createProgressDialog(title, msg, null);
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
        // The field is nulled even when the dialog was already hidden, so the next show starts
        // from nothing; with no dialog open, the call changes nothing.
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
        // Looked up in the whole content view; a layout without the back button is left as it is.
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

    /** 标题栏的标题(R.id.title)，布局有标题时 */
    public void setHeaderTitle(String title) {
        // Only a TextView gets the title; a missing view or a view of another type is ignored.
        View view = findViewById(R.id.title);
        if (view instanceof android.widget.TextView) {
            ((android.widget.TextView) view).setText(title);
        }
    }

    /** 刷新结束：关闭加载提示 */
    public void finishRefresh() {
        dismissProgressDialog();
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

    public void showWaitDialog(int resId) {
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
        // A cancel button is added only when a cancel listener is passed; OK always appears, and
        // with a null ok listener a click just closes the dialog.
        return showConfirmDialog(title, msg, getString(android.R.string.ok),
                cancel == null ? null : getString(android.R.string.cancel), ok, cancel, dismiss);
    }

    public AlertDialog showConfirmDialog(String title, String msg, String okText, String cancelText,
                                         DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel,
                                         DialogInterface.OnDismissListener dismiss) {
        // Any earlier alert is dismissed first, so a screen shows at most one alert from this
        // helper.
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(okText, ok);
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, cancel);
        }
        alertDialog = builder.create();
        alertDialog.setOnDismissListener(dismiss);
        // The dialog is built even when the screen is finishing but shown only when it isn't, and
        // it is returned either way.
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
