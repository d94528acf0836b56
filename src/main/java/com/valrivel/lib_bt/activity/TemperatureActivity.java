/*
 * Screen for a Bluetooth thermometer: it connects to a device chosen by QR code, lists incoming
 * readings newest first and hands them to an upload service through broadcasts. onCreate stores
 * user details from the launch intent, turns Bluetooth on and seeds the shared deviceList with an
 * already-connected device. It then opens the device dialog and starts a scan that appends newly
 * found devices to that same list. The TemCallback methods update connection flags and the reading
 * list, and post adapter refreshes to the UI thread. Each reading is saved to TemDataRepository
 * and also batched, so every fifth pending reading sends an upload broadcast.
 */
package com.valrivel.lib_bt.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.valrivel.device.vbluetooth.BleManager;
import com.valrivel.device.vbluetooth.core.BleDeviceRegistry;
import com.valrivel.lib_bt.R;
import com.valrivel.lib_bt.TemCallback;
import com.valrivel.lib_bt.TemDataUploadService;
import com.valrivel.lib_bt.adapter.BdDeviceAdapter;
import com.valrivel.lib_bt.adapter.TemDataAdapter;
import com.valrivel.lib_bt.presenter.TemPresenter;
import com.valrivel.lib_bt.db.TemDataRepository;
import com.valrivel.lib_bt.db.bean.BdDevice;
import com.valrivel.lib_bt.db.bean.TemData;
import com.valrivel.utils.LogUtils2;
import com.valrivel.utils.SpUtils;
import com.valrivel.utils.ToastUtils;
import com.valrivel.utils.permission.PermissionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体温枪工作界面
 */
public class TemperatureActivity extends Activity implements View.OnClickListener, TemCallback {

    TemPresenter presenter;
    RecyclerView recyclerView;
    /**
     * Readings shown in the list, newest at index 0, backing temDataAdapter.
     */
    List<TemData> temDataList;
    /**
     * Readings received since the last "bluetooth.upload" broadcast; uploadPendingIfFull empties
     * it once it holds 5.
     */
    List<TemData> pendingUploads;

    TemDataAdapter temDataAdapter;

    /**
     * Built once by showDeviceDialog and shown again from the tvBt button, so its list keeps its
     * state between openings.
     */
    AlertDialog dialog;
    BdDeviceAdapter deviceAdapter;

    Context context;
    /**
     * Shared by reference with deviceAdapter, so entries added by the scan, loadConnectedDevice or
     * onDeviceConnected appear in the dialog after a notify.
     */
    List<BdDevice> deviceList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_tem);

        presenter = new TemPresenter(this, this);
        context = this;

        // Runs after setContentView because it looks up tvUser in the inflated layout.
        loadUserInfo();

        findViewById(R.id.igvBack).setOnClickListener(this);
        findViewById(R.id.tvBt).setOnClickListener(this);
        showCurrentTime();

        //初始化数据库
        TemDataRepository.init();

        //打开蓝牙
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // enable() only starts turning the adapter on, so it may still be off when the scan below
        // begins.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        recyclerView = findViewById(R.id.rvList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // These lists must exist before loadConnectedDevice and showDeviceDialog use deviceList;
        // at that point deviceAdapter is still null, so the seeded entry first appears when the
        // dialog's adapter is created.
        temDataList = new ArrayList<>();
        pendingUploads = new ArrayList<>();
        deviceList = new ArrayList<>();
        loadConnectedDevice();

        temDataAdapter = new TemDataAdapter(this, temDataList);
        recyclerView.setAdapter(temDataAdapter);

        //启动上传服务
        Intent intent = new Intent(this, TemDataUploadService.class);
        startService(intent);
        // The dialog comes before the scan so deviceAdapter exists by the time scan results call
        // notifyDeviceListChanged.
        showDeviceDialog();
        startBluetoothScan();

        //申请动态权限
        requestLocationPermission();

        sendBroadcast(new Intent().setAction("bluetooth.uploadAll.failed"));
        sendBroadcast(new Intent().setAction("bluetooth.uploadAll"));

    }

    /**
     * Reads the JSON string from the "data" extra; a null or empty extra does nothing. All three
     * getString calls run before any put, so if "id", "real_name" or "upload_server" is missing,
     * the JSONException skips every write and the user label.
     */
    private void loadUserInfo() {
        String data = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String user_id = jsonObject.getString("id");
                String real_name = jsonObject.getString("real_name");
                String upload_server = jsonObject.getString("upload_server");
                SpUtils.getInstance().put("userid", user_id);
                SpUtils.getInstance().put("real_name", real_name);
                SpUtils.getInstance().put("upload_server", upload_server);
                TextView tvUser = findViewById(R.id.tvUser);
                tvUser.setText("发起人：" + real_name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showCurrentTime() {
        long timeMillis = System.currentTimeMillis();
        // Date only, no time of day, in the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        TextView tvCurrentTime = findViewById(R.id.tvCurrentTime);
        tvCurrentTime.setText("当前时间：" + simpleDateFormat.format(timeMillis));
    }

    /**
     * 搜索附近蓝牙设备
     */
    private void startBluetoothScan() {
        // Each call registers a new listener, and tvRefresh calls this again while earlier scans
        // may still report results.
        BleManager.getInstance(this).startScan(new com.valrivel.device.vbluetooth.callback.BluetoothScanListener() {
            @Override
            public void onDeviceFound(BluetoothDevice bluetoothDevice) {
                if (bluetoothDevice != null) {

                    LogUtils2.debug("zsl-->:", "发现设备：name(" + bluetoothDevice.getName() + ") mac("
                            + bluetoothDevice.getAddress() + ")");

                    boolean isExist = false;

                    // Matching by MAC keeps one entry per address, so a device already listed,
                    // such as the seeded connected one, is not added again.
                    for (int i = 0; i < deviceList.size(); i++) {

                        if (deviceList.get(i).getMac()
                                .equals(bluetoothDevice.getAddress())) {
                            isExist = true;
                        }
                    }

                    if (!isExist) {
                        BdDevice bdDevice = new BdDevice();
                        bdDevice.setMac(bluetoothDevice.getAddress());
                        // getName() can return null for devices that advertise no name, so the
                        // stored name may be null.
                        bdDevice.setBName(bluetoothDevice.getName());
                        deviceList.add(bdDevice);
                        // Scan results may arrive off the main thread, so the refresh goes through
                        // runOnUiThread.
                        notifyDeviceListChanged();
                    }


                }
            }

            @Override
            public void onScanStarted() {

            }

            @Override
            public void onScanFinished() {

            }

            @Override
            public void onScanFailed() {

            }
        });
    }

    private void loadConnectedDevice() {
        List<BluetoothDevice> bluetoothDeviceList = BleDeviceRegistry.getConnectedDevices();

        // The device is added only when exactly one is connected, placed first and flagged
        // connected; with zero or two or more devices the list stays unchanged.
        if (bluetoothDeviceList != null && bluetoothDeviceList.size() > 0) {
            if (bluetoothDeviceList.size() == 1) {
                BluetoothDevice bluetoothDevice = bluetoothDeviceList.get(0);
                BdDevice bdDevice = new BdDevice();
                bdDevice.setIsConnect(true);
                bdDevice.setBName(bluetoothDevice.getName());
                bdDevice.setMac(bluetoothDevice.getAddress());
                deviceList.add(0, bdDevice);
                notifyDeviceListChanged();
            }
        }
    }

    /**
     * 显示连接设备的对话框
     */
    private void showDeviceDialog() {
        // Every clickable view in the dialog is routed to this activity's onClick, together with
        // the main layout's buttons.
        View viewScan = LayoutInflater.from(this).inflate(R.layout.item_dialog_view, null);
        Button btnConnect = viewScan.findViewById(R.id.btnConnect);
        TextView tvClose = viewScan.findViewById(R.id.tvClose);
        viewScan.findViewById(R.id.tvSure).setOnClickListener(this);
        tvClose.setOnClickListener(this);
        ((TextView) viewScan.findViewById(R.id.tvRefresh)).setOnClickListener(this);
        btnConnect.setOnClickListener(this);

        RecyclerView recyclerView = viewScan.findViewById(R.id.rvDeviceList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        deviceAdapter = new BdDeviceAdapter(this, deviceList);
        recyclerView.setAdapter(deviceAdapter);

        dialog = new AlertDialog.Builder(this)
                .setView(viewScan)
                .create();
        // Touches outside the dialog do nothing; only tvClose or tvSure dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    @Override
    protected void onDestroy() {
        // Sends the upload-all broadcast before closing the BleManager connection.
        super.onDestroy();
        //上传所有数据
        sendBroadcast(new Intent().setAction("bluetooth.uploadAll"));
        //关闭蓝牙连接
        BleManager.getInstance(this).close();
    }

    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice) {
        ToastUtils.show("已连接设备：" + bluetoothDevice.getName());
        try {

            boolean isExist = false;

            if (deviceList != null && deviceList.size() > 0) {

                for (int i = 0; i < deviceList.size(); i++) {
                    BdDevice button = deviceList.get(i);
                    if (button.getMac().equals(bluetoothDevice.getAddress())) {
                        isExist = true;
                        button.setIsConnect(true);
                    } else {
                        button.setIsConnect(false);
                    }
                }
            }

            if (!isExist) {
                BdDevice bdDevice = new BdDevice();
                bdDevice.setMac(bluetoothDevice.getAddress());
                bdDevice.setBName(bluetoothDevice.getName());
                bdDevice.setIsConnect(true);
                deviceList.add(bdDevice);
            }

            notifyDeviceListChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread. The null check covers calls made before showDeviceDialog has created
     * the adapter, as from loadConnectedDevice in onCreate.
     */
    private void notifyDeviceListChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deviceAdapter != null) {
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onTemDataReceived(TemData temData) {
        temDataList.add(0, temData);
        pendingUploads.add(temData);
        TemDataRepository.insert(temData);
        sendBroadcast(new Intent().setAction("bluetooth.upload.auto"));
        notifyTemDataChanged();
        uploadPendingIfFull();
        // queryAll runs on every reading just to log the stored count.
        LogUtils2.debug("zsl-->:", "手机存储总数量：" + TemDataRepository.queryAll().size());
    }

    private void uploadPendingIfFull() {
        if (pendingUploads == null) return;
        if (pendingUploads.size() < 5) return;

        sendBroadcast(new Intent().setAction("bluetooth.upload"));
        pendingUploads.clear();
    }


    @Override
    public void onDisconnected() {
        ToastUtils.show("连接断开");
        if (deviceList != null && deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                deviceList.get(i).setIsConnect(false);
            }
        }

        notifyDeviceListChanged();
    }

    private void notifyTemDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                temDataAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles ids from both the activity layout and the dialog view.
        int id = v.getId();
        if (id == R.id.btnConnect) {
            startQrScan();
        } else if (id == R.id.tvClose || id == R.id.tvSure) {
            // Closing the dialog with no connected device ends the activity, because readings need
            // a connection.
            dialog.dismiss();
            List<BluetoothDevice> lists = com.valrivel.device.vbluetooth.core.BleDeviceRegistry.getConnectedDevices();
            if (lists == null || lists.size() == 0) {
                ToastUtils.show("蓝牙设备未连接");
                finish();
            }
        } else if (id == R.id.tvRefresh) {
            startBluetoothScan();
        } else if (id == R.id.igvBack) {
            finish();
        } else if (id == R.id.tvBt) {
            if (dialog != null) {
                dialog.show();
            }
        }

    }


    /**
     * 申请定位权限
     */
    private void requestLocationPermission() {
        // Coarse location is what Android requires for Bluetooth scanning. The null callback means
        // the result is not acted on here.
        String[] WRITE_READ_PHONE = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
        PermissionManager.getInstance().requestPermissions(this, WRITE_READ_PHONE, null);
    }

    /**
     * Matched in onActivityResult to recognise the QR scanner's result.
     */
    private static final int REQUEST_CODE_SCAN = 110;

    /**
     * 扫描二维码进行蓝牙连接
     */
    private void startQrScan() {
        //打开蓝牙
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If Bluetooth is off it only starts enabling it and returns, so the user has to tap
        // connect again.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
            return;
        }

        String[] readCameraPermission = new String[]{Manifest.permission.CAMERA};

        // The scanner opens only once camera permission is granted; a denial leaves the dialog as
        // it is.
        PermissionManager.getInstance().requestPermissions(this, readCameraPermission, new PermissionManager.PermissionCallback() {
            @Override
            public void onGrant() {
                Intent intent = new Intent(context, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            }

            @Override
            public void onDenied() {
            }

            @Override
            public void onDenyAndNoRemind(com.permission.handler.NoRemindPermissionHandler request) {
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result_type 1 carries the decoded text in result_string and 2 means decoding failed;
        // other values are ignored.
        if (requestCode == REQUEST_CODE_SCAN && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                if (!TextUtils.isEmpty(result)) {
                    ToastUtils.show("扫描结果：" + result);
                }

                // The scanned text is compared with each connected device's address by exact,
                // case-sensitive string equality. A match only shows a toast; otherwise the text
                // is passed to connectDevice as a MAC.
                boolean isExist = false;
                List<BluetoothDevice> lists = com.valrivel.device.vbluetooth.core.BleDeviceRegistry.getConnectedDevices();
                if (lists != null && lists.size() > 0) {
                    for (int i = 0; i < lists.size(); i++) {
                        BluetoothDevice btDevice = lists.get(i);
                        if (btDevice.getAddress().equals(result)) {
                            isExist = true;
                        }
                    }
                }
                if (isExist) {
                    ToastUtils.show("该设备已连接");
                } else {
                    connectDevice(result);
                }

            } else if (bundle.getInt("result_type") == 2) {
                ToastUtils.show("解析二维码失败");
            }
        }
    }

    /**
     * 根据二维码扫描后得到的mac地址进行蓝牙设备的连接
     *
     * @param result 二维码扫描后得到的mac地址
     */
    public void connectDevice(String result) {

        ToastUtils.show("正在连接设备...");
        BleManager.getInstance(this).connect(result);
    }


}
