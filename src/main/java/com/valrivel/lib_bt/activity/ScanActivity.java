/*
 * Lets the user scan a QR code and connect to the Bluetooth device whose address it holds, then
 * lists temperature readings as they arrive. The button opens the camera scanner only when the
 * adapter is enabled and the camera permission is granted. onActivityResult skips addresses
 * already in BleDeviceRegistry's connected list and otherwise calls BleManager.connect. Readings
 * reach onDataReceived because onCreate registers this activity as the BleManager callback.
 */
package com.valrivel.lib_bt.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.permission.handler.NoRemindPermissionHandler;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.valrivel.device.vbluetooth.BleCallback;
import com.valrivel.device.vbluetooth.BleManager;
import com.valrivel.device.vbluetooth.core.BleDeviceRegistry;
import com.valrivel.lib_bt.R;
import com.valrivel.utils.ToastUtils;
import com.valrivel.utils.permission.PermissionManager;

import java.util.List;

public class ScanActivity extends Activity implements BleCallback {
    private static final int REQUEST_SCAN = 110;
    TextView resultView;
    StringBuffer resultBuffer;
    int scanCount = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        resultView = (TextView) findViewById(R.id.tvData);
        resultBuffer = new StringBuffer();
        scanCount = 0;
        BleManager.getInstance(this).setCallback(this);

        findViewById(R.id.btnToScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // When the adapter is off, this click only asks to turn it on and does not open
                // the scanner; the user must press the button again once Bluetooth is on.
                if (adapter.isEnabled()) {
                    openScanner();
                } else {
                    adapter.enable();
                }
            }
        });

    }

    private void openScanner() {
        String[] permissions = new String[]{
                Manifest.permission.CAMERA
        };

        // The scanner opens only from onGrant; both deny callbacks do nothing, so a refused
        // permission leaves the screen as it is.
        PermissionManager.getInstance().requestPermissions(this, permissions, new PermissionManager.PermissionCallback() {
            @Override
            public void onGrant() {
                Intent intent = new Intent(ScanActivity.this, CaptureActivity.class);
                /**
                 * 最后一个参数是requestCode
                 */
                startActivityForResult(intent, REQUEST_SCAN);
            }

            @Override
            public void onDenied() {
            }

            @Override
            public void onDenyAndNoRemind(NoRemindPermissionHandler permRequest) {


            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //处理扫描结果
        if (requestCode == REQUEST_SCAN) {
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // Only result_type 1 goes on to connect; 2 shows a failure message and any other
                // value is ignored.
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    if (!TextUtils.isEmpty(result)) {
                        ToastUtils.show("扫描结果：" + result);
                    }
                    //连接
                    boolean hadFound = false;
                    // The scanned text is compared exactly with each connected device's
                    // getAddress, so letter case must match for a device to count as already
                    // connected.
                    List<BluetoothDevice> devices = BleDeviceRegistry.getConnectedDevices();
                    if (devices != null && devices.size() > 0) {
                        for (int i = 0; i < devices.size(); i++) {
                            if (devices.get(i).getAddress().equals(result)) {
                                hadFound = true;
                            }
                        }
                    }
                    // Only a device that is not already connected is passed to BleManager; the
                    // outcome arrives later through onConnected.
                    if (hadFound) {
                        ToastUtils.show("该设备已连接");
                    } else {
                        connectDevice(result);
                    }


                } else if (bundle.getInt("result_type") == 2) {
                    ToastUtils.show("解析二维码失败");
                }
            }

        }
    }

    private void connectDevice(String result) {
        BleManager.getInstance(this).connect(result);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls release on the BleManager singleton that onCreate gave this activity as its
        // callback.
        BleManager.getInstance(this).release();

    }

    @Override
    public void onConnected(BluetoothDevice device) {
        ToastUtils.show("已连接");
    }

    /**
     * Disconnects, scan events, single temperatures and parsed data have no handling on this
     * screen.
     */
    @Override
    public void onDisconnected() {

    }

    @Override
    public void onScanFinished() {

    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {

    }

    @Override
    public void onDataReceived(String name, float data, String time) {
        final String cardId = name;
        final String time1 = time;
        final float temperature = data;
        // The view update is posted with runOnUiThread in case the callback arrives off the main
        // thread; the final copies let the Runnable capture the arguments.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: a second reading with card A, 36.5 and time T appends "2:", a newline
                // and "A36.5T" with no separators, and the next count follows directly with no
                // newline.
                scanCount++;
                resultBuffer.append(scanCount +":");
                resultBuffer.append("\n");
                resultBuffer.append(cardId + String.valueOf(temperature)+time1);
                resultView.setText(resultBuffer.toString());
            }
        });

    }

    @Override
    public void onTemperature(float temperature) {

    }

    @Override
    public void onDataParsed(String name, float data, String time) {

    }
}
