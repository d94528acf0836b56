/*
 * Starts a QR scan through an implicit Intent and turns the returned activity result back into a
 * QrScanResult. startScan launches from the activity given to the constructor. That activity must
 * forward its onActivityResult arguments to the static parseActivityResult, which uses the request
 * code to tell scan results apart from others.
 */
package com.valrivel.qrcode.scan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * 调用扫码程序(ZXing扫码的公开Intent)扫描二维码，结果由页面的onActivityResult交给parseActivityResult
 */
public class QrScanner {

    /**
     * Fixed request code checked by parseActivityResult. Any other request from the same activity
     * must use a different code, or it will be read as a scan.
     */
    private static final int REQUEST_CODE = 0x0000c0de;
    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    private static final String EXTRA_RESULT = "SCAN_RESULT";

    private final Activity activity;

    public QrScanner(Activity activity) {
        this.activity = activity;
    }

    public void startScan() {
        Intent intent = new Intent(ACTION_SCAN);
        // Limits the scanner to QR codes.
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "未找到扫码程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 解析扫码结果
     *
     * @return 不是扫码的结果时返回null
     */
    public static QrScanResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        // A cancel or a missing Intent still returns a result object with null contents. Callers
        // can therefore tell a cancelled scan (non-null result, null contents) from an unrelated
        // request (null result).
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new QrScanResult(intent.getStringExtra(EXTRA_RESULT));
        }
        return new QrScanResult(null);
    }
}
