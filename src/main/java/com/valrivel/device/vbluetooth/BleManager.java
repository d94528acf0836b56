/*
 * Scans for BLE devices, keeps at most one GATT connection, and turns thermometer measurement
 * values into BleCallback calls on the main thread. startScan registers a ScanCallback and a
 * timeout Runnable on the main Handler. stopScan undoes both, and it runs before every new scan,
 * on timeout and on scan failure. connect opens a GATT connection whose system callback runs on a
 * binder thread, and the connection-state and measurement callbacks first compare their
 * BluetoothGatt with the field gatt, so events from a dropped connection are ignored. After
 * connecting, services are discovered and the temperature characteristic's notifications or
 * indications are switched on. Each value is then parsed by ThermometerParser and posted to the
 * main thread, while BleDeviceRegistry is kept in step on connect and disconnect.
 */
package com.valrivel.device.vbluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrivel.device.vbluetooth.bean.BleConfig;
import com.valrivel.device.vbluetooth.bean.ParseData;
import com.valrivel.device.vbluetooth.callback.BluetoothScanListener;
import com.valrivel.device.vbluetooth.core.BleDeviceRegistry;
import com.valrivel.device.vbluetooth.core.ThermometerParser;
import com.valrivel.utils.LogUtils2;
import com.valrivel.utils.ToastUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * 蓝牙体温枪(单例)：扫描附近设备，按 MAC 连接一台(连新的先断开旧的)，订阅体温计服务的测量特征，
 * 每条测量解析后交给 BleCallback。回调都在主线程。
 */
public class BleManager {
    private static final String TAG = "BleManager";

    /** 体温计服务、温度测量特征、特征的通知配置描述符(蓝牙标准的 16 位 UUID) */
    public static final UUID SERVICE_THERMOMETER = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_TEMPERATURE = UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb");
    private static final UUID DESCRIPTOR_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Single shared instance; getInstance replaces it only when called with a different
     * application context object.
     */
    private static BleManager instance;

    private final Context context;
    /**
     * Main-looper Handler that runs the scan timeout and every posted BleCallback call, which is
     * how binder-thread GATT events reach the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Its getScanTimeout value is used as the postDelayed delay in milliseconds for scanTimeout.
     */
    private final BleConfig config = new BleConfig();
    /**
     * Set by setCallback and cleared by release; it is read without locking from scan callbacks
     * and posted Runnables, and each use checks it for null.
     */
    private BleCallback callback;
    /**
     * Belongs to the current scan only; stopScan clears it, so code that must notify it after
     * stopping copies it first.
     */
    private BluetoothScanListener scanListener;
    /** 正在进行的扫描，没有时为 null */
    private ScanCallback scanCallback;
    /** 当前的连接(连接中或已连上)，没有时为 null */
    private volatile BluetoothGatt gatt;

    private BleManager(Context context) {
        this.context = context;
    }

    /** 一个应用一个 */
    public static synchronized BleManager getInstance(Context context) {
        // The application context is stored so the singleton does not hold an Activity; the
        // identity check creates a new instance only if that context object differs.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new BleManager(app);
        }
        return instance;
    }

    public BleConfig getConfig() {
        return config;
    }

    public void setCallback(BleCallback callback) {
        this.callback = callback;
    }

    /**
     * 扫描附近的 BLE 设备，扫到的交给 listener(可为 null)和 BleCallback；到 BleConfig 的扫描超时后停止。
     * 已在扫描时先停掉上一次。
     */
    public void startScan(BluetoothScanListener listener) {
        // Stopping first cancels any pending timeout and the previous ScanCallback, so at most one
        // scan and one timeout exist at a time.
        stopScan();
        scanListener = listener;
        BluetoothLeScanner scanner = scanner();
        // scanner() is null when there is no adapter or Bluetooth is off; in that case the
        // listener gets onScanFailed without ever getting onScanStarted.
        if (scanner == null) {
            LogUtils2.e(TAG, "蓝牙未打开，无法扫描");
            if (listener != null) {
                listener.onScanFailed();
            }
            return;
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Results arriving for a callback that stopScan has already replaced or cleared
                // are dropped.
                if (scanCallback != this) {
                    return;
                }
                if (scanListener != null) {
                    scanListener.onDeviceFound(result.getDevice());
                }
                if (callback != null) {
                    callback.onDeviceFound(result.getDevice());
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                LogUtils2.e(TAG, "扫描失败：" + errorCode);
                if (scanCallback != this) {
                    return;
                }
                // Copied because stopScan nulls scanListener; a scan failure reaches the scan
                // listener only, not BleCallback.
                BluetoothScanListener listener = scanListener;
                stopScan();
                if (listener != null) {
                    listener.onScanFailed();
                }
            }
        };
        // onScanStarted is called before the system scan is requested.
        if (listener != null) {
            listener.onScanStarted();
        }
        scanner.startScan(scanCallback);
        // stopScan removes this timeout, so a scan that is stopped or restarted early never gets a
        // late onScanFinished.
        handler.postDelayed(scanTimeout, config.getScanTimeout());
    }

    /**
     * Ends a scan after the configured delay. Both the scan listener, copied before stopScan
     * clears it, and BleCallback get onScanFinished.
     */
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            BluetoothScanListener listener = scanListener;
            stopScan();
            if (listener != null) {
                listener.onScanFinished();
            }
            if (callback != null) {
                callback.onScanFinished();
            }
        }
    };

    /**
     * Looked up on every call rather than cached, so Bluetooth being turned on or off between
     * calls is noticed.
     */
    private BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    private void stopScan() {
        // If Bluetooth was turned off mid-scan, scanner() is null and no system stop is issued,
        // but the field is still cleared, so later results fail the this-check in onScanResult.
        handler.removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = scanner();
        if (scanCallback != null && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
        scanListener = null;
    }

    /** 连接这个 MAC(大小写不限)的设备；已连着别的设备时先断开它。地址不对时提示并返回。 */
    public void connect(String mac) {
        // The address is upper-cased because checkBluetoothAddress accepts only upper-case hex
        // separated by colons. A null address becomes empty, which fails the check and shows the
        // toast.
        String address = mac == null ? "" : mac.trim().toUpperCase(Locale.US);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            ToastUtils.show("设备地址无效：" + mac);
            return;
        }
        // The previous connection is reported as onDisconnected here because drop() clears gatt
        // first, so its own disconnect event would fail the g != gatt check.
        if (gatt != null) {
            drop();
            if (callback != null) {
                callback.onDisconnected();
            }
        }
        // autoConnect is false, which requests a direct connection; gatt holds this connection
        // while it is still connecting.
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
    }

    /** 断开这个地址的设备(是当前连接时)；断开后 BleCallback 收到 onDisconnected。 */
    public void disconnect(String mac) {
        // Only the current connection is affected, and any other or null address does nothing.
        // Cleanup and onDisconnected come later from the STATE_DISCONNECTED callback.
        if (gatt != null && gatt.getDevice().getAddress().equalsIgnoreCase(mac)) {
            gatt.disconnect();
        }
    }

    /** 停止扫描、断开连接，不再回调这次连接 */
    public void close() {
        stopScan();
        // Unlike connect, close sends no onDisconnected; drop clears gatt first, so the closing
        // connection's events are ignored.
        if (gatt != null) {
            drop();
        }
    }

    /** close，并放开回调(页面退出时) */
    public void release() {
        close();
        // Cleared after close, so Runnables that were already posted find the callback null and
        // deliver nothing.
        callback = null;
    }

    /**
     * Detaches the current connection. gatt is cleared before disconnect and close so any callback
     * for the old BluetoothGatt fails the identity check, and the device leaves the registry at
     * once.
     */
    private void drop() {
        BluetoothGatt old = gatt;
        if (old == null) {
            return;
        }
        gatt = null;
        BleDeviceRegistry.remove(old.getDevice());
        old.disconnect();
        old.close();
    }

    /** 系统的 GATT 回调(在 binder 线程)：只处理当前连接的，结果转到主线程 */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, int newState) {
            // Events from a connection that connect or drop has already replaced are ignored.
            if (g != gatt) {
                return;
            }
            final BluetoothDevice device = g.getDevice();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The registry is updated on the binder thread; this is why BleDeviceRegistry
                // methods are synchronized.
                BleDeviceRegistry.add(device);
                // Service discovery leads to onServicesDiscovered, where the measurement
                // subscription is made; onConnected is posted without waiting for it.
                g.discoverServices();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onConnected(device);
                        }
                    }
                });
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A remote drop and a drop requested through disconnect(mac) both end here: gatt
                // is cleared, the BluetoothGatt is closed to release it, and any later events for
                // it fail the identity check.
                gatt = null;
                BleDeviceRegistry.remove(device);
                g.close();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onDisconnected();
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // A device without the Health Thermometer service or the temperature characteristic is
            // logged and stays connected with no subscription.
            BluetoothGattService service = g.getService(SERVICE_THERMOMETER);
            BluetoothGattCharacteristic characteristic = service == null ? null
                    : service.getCharacteristic(CHARACTERISTIC_TEMPERATURE);
            if (characteristic == null) {
                LogUtils2.e(TAG, "设备没有体温计服务：" + g.getDevice().getAddress());
                return;
            }
            // This enables local delivery only; the descriptor write below asks the device itself
            // to send values.
            g.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_CONFIG);
            if (descriptor != null) {
                // Indication is chosen when the characteristic supports it; otherwise notification
                // is requested.
                byte[] value = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
                        ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                // API 33 added writeDescriptor(descriptor, value). Older versions set the value on
                // the descriptor and then write it.
                if (Build.VERSION.SDK_INT >= 33) {
                    g.writeDescriptor(descriptor, value);
                } else {
                    descriptor.setValue(value);
                    g.writeDescriptor(descriptor);
                }
            }
        }

        // Both overloads feed onMeasurement: this one receives the value directly, while the older
        // one reads the characteristic's stored value.
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            onMeasurement(g, characteristic, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onMeasurement(g, characteristic, characteristic.getValue());
        }
    };

    private void onMeasurement(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
        // Drops values from stale connections and from other characteristics.
        if (g != gatt || !CHARACTERISTIC_TEMPERATURE.equals(characteristic.getUuid())) {
            return;
        }
        // Parsing runs on the binder thread; a null result means a packet that is too short or a
        // reserved FLOAT value.
        final ParseData data = ThermometerParser.parse(value);
        if (data == null) {
            LogUtils2.e(TAG, "无效的体温数据");
            return;
        }
        BluetoothDevice device = g.getDevice();
        data.setDevice(device);
        // The card ID is the device name, or the MAC address when the name is null or empty.
        data.setCardId(TextUtils.isEmpty(device.getName()) ? device.getAddress() : device.getName());
        post(new Runnable() {
            @Override
            public void run() {
                // callback is read when the Runnable runs, so a release that happens in between
                // suppresses this reading.
                if (callback != null) {
                    callback.onDataParsed(data.getCardId(), data.getTemperature(), data.getTime());
                    callback.onTemperature(data.getTemperature());
                    callback.onDataReceived(data.getCardId(), data.getTemperature(), data.getTime());
                }
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
