/*
 * Runs Bluetooth work as a started service: callers use sendCommand to send an action string and
 * an optional address, and onStartCommand maps each of the four known actions onto a call to the
 * BleController singleton. onCreate runs BleBootstrap.init before any command is handled, and
 * onDestroy calls release on the controller. Binding is not offered, since onBind returns null.
 */
package com.valrivel.device.vbluetooth;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valrivel.device.vbluetooth.controller.BleController;
import com.valrivel.device.vbluetooth.core.BleBootstrap;

public class BluetoothService extends Service {
    private static final String TAG = "BluetoothService";
    public static final String ACTION_START = "ble_start";
    public static final String ACTION_CONNECT = "ble_connect";
    public static final String ACTION_DISCONNECT = "ble_disconnect";
    public static final String ACTION_SCAN = "ble_scan";


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化,传入当前服务
        BleBootstrap.init(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or an action outside the four constants, is ignored, and the service
        // still returns the same start mode.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {

                case ACTION_START:
                    // Initialization reads its settings from the BleManager singleton's config, so
                    // that config must be set before ACTION_START is sent.
                    BleController.getInstance(this).init(getApplication(), BleManager.getInstance(this).getConfig());
                    break;

                case ACTION_CONNECT:
                    // The address comes from the "data" extra that sendCommand fills, even when
                    // the data passed in is null.
                    String address = intent.getExtras().getString("data");
                    BleController.getInstance(this).connect(address);
                    break;

                case ACTION_DISCONNECT:
                    String address1 = intent.getExtras().getString("data");
                    BleController.getInstance(this).disconnect(address1);
                    break;

                case ACTION_SCAN:
                    BleController.getInstance(this).scan();
                    break;
            }
        }
        return Service.START_NOT_STICKY;//服务被杀死不需要自启
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    @Override
    public void onDestroy() {
        BleController.getInstance(this).release();
        super.onDestroy();
    }

    /**
     * Builds an explicit intent for this service; starting a service that is already running
     * delivers the intent to onStartCommand without creating a new instance.
     */
    public static void sendCommand(Context context, String action, String data) {
        Intent intent = new Intent(context, BluetoothService.class);
        intent.setAction(action);
        intent.putExtra("data",data);
        context.startService(intent);
    }

}
