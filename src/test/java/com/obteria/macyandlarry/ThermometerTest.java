/*
 * Drives the thermometer module's screens and services under Robolectric, with each test playing
 * the device itself: it feeds scan results, accepts GATT connections and pushes characteristic
 * changes. The tests then check views, stored rows, broadcasts and the stub server. For a reading,
 * gun(), accept() and measure() must run in that order: the device must exist before a scan or
 * connect, accept() answers the app's most recent connection, and measure() looks up the
 * characteristic that accept() added. Uploads go through TemDataUploadService, which reacts to
 * broadcast actions and posts rows to the Server rule's stub. close() closes the screens and
 * releases the BleManager instance.
 */
package com.obteria.macyandlarry;

import static com.obteria.macyandlarry.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.*;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valrivel.device.vbluetooth.BleManager;
import com.valrivel.device.vbluetooth.BluetoothService;
import com.valrivel.device.vbluetooth.core.BleDeviceRegistry;
import com.valrivel.lib_bt.R;
import com.valrivel.lib_bt.TemDataUploadService;
import com.valrivel.lib_bt.activity.MainActivity;
import com.valrivel.lib_bt.activity.ScanActivity;
import com.valrivel.lib_bt.activity.TemperatureActivity;
import com.valrivel.lib_bt.db.TemDataRepository;
import com.valrivel.lib_bt.db.bean.TemData;
import com.valrivel.utils.SpUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The Bluetooth thermometer. The thermometer is played through Robolectric's Bluetooth shadows: a scan
 * result, a GATT connection offering the Health Thermometer service, and measurements on its characteristic.
 */
@RunWith(RobolectricTestRunner.class)
public class ThermometerTest {

    /**
     * Two thermometer addresses; gun() names each device from its last two characters, so these
     * show as TG-01 and TG-02.
     */
    private static final String GUN = "AA:BB:CC:DD:EE:01";
    private static final String GUN2 = "AA:BB:CC:DD:EE:02";

    /**
     * A stub server for each test, passed to the screen and the service as upload_server; its
     * after() closes screens again, but close() has already emptied that list.
     */
    @Rule
    public TestSupport.Server rule = new TestSupport.Server();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadowed default adapter; tests switch it off first so they can check that the screen or
     * service turns it on.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void setUp() {
        // Only these three are granted, so the one runtime request measureTemperatures sees is for
        // coarse location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void close() {
        closeScreens();
        // Releases the shared BleManager after the screens are closed, so its connections and
        // scans do not carry into the next test.
        BleManager.getInstance(app).release();
    }

    /** A thermometer in range, with its advertised name. */
    private BluetoothDevice gun(String mac) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // substring(15) of a 17-character MAC keeps its last two digits, so the address ending in
        // 01 advertises as TG-01.
        shadowOf(device).setName("TG-" + mac.substring(15));
        return device;
    }

    /** The thermometer accepts the app's latest connection: it offers the Health Thermometer service. */
    private static BluetoothGatt accept(BluetoothDevice gun) {
        // Takes the last GATT the app opened to this device, so after a reconnect the newest one
        // is answered; with no connection yet, get(-1) throws.
        List<BluetoothGatt> gatts = shadowOf(gun).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // Builds the service with the temperature characteristic set to indicate, and gives it a
        // writable descriptor.
        BluetoothGattService service = new BluetoothGattService(BleManager.SERVICE_THERMOMETER,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(BleManager.CHARACTERISTIC_TEMPERATURE,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        // The service must be discoverable before the connection is reported, so that the app's
        // discovery after connecting finds it.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(gun.getAddress());
        // Runs the callbacks posted to the main looper, so connection state is settled before the
        // caller checks it.
        ShadowLooper.idleMainLooper();
        return gatt;
    }

    /** One measurement, as the thermometer indicates it: Celsius tenths, time stamp 2024-05-20 08:mm:00. */
    private static void measure(BluetoothGatt gatt, int tenths, int minute) {
        // The reading's tenths are split low byte first: 365 gives 0x6D then 0x01, following the
        // first byte; the minute sits at index 10.
        byte[] value = {0x02, (byte) tenths, (byte) (tenths >> 8), 0, (byte) 0xFF, (byte) 0xE8, 0x07, 5, 20, 8,
                (byte) minute, 0};
        // Null unless accept() has run on this gatt, so measure() needs accept() first.
        BluetoothGattCharacteristic c = gatt.getService(BleManager.SERVICE_THERMOMETER)
                .getCharacteristic(BleManager.CHARACTERISTIC_TEMPERATURE);
        // Calls the app's own GATT callback, as the stack would for an incoming value, then idles
        // so the screen updates.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, value);
        ShadowLooper.idleMainLooper();
    }

    /** The scanner answers TEMP's or ScanActivity's request (110) with the decoded text. */
    private static void scanQr(Activity screen, String text) {
        // Takes the pending scanner launch off the queue, so each call answers exactly one
        // request; with none pending, .intent throws.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        // result_type 1 with result_string is a successful decode; measureTemperatures sends type
        // 2 without text to get the failure path.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 1).putExtra("result_string", text));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Counts every broadcast of the action sent so far in the test, so the counts are cumulative
     * and never reset.
     */
    private int broadcasts(String action) {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            n += action.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void measureTemperatures() throws Exception {
        shadowOf(adapter).setEnabled(false);
        BluetoothDevice gun = gun(GUN);
        // The id becomes the user id of stored rows (T001 below), real_name fills tvUser, and
        // upload_server points the upload at the stub.
        TemperatureActivity screen = open(TemperatureActivity.class, new Intent(app, TemperatureActivity.class)
                .putExtra("data", "{\"id\":\"T001\",\"real_name\":\"王老师\",\"upload_server\":\"" + rule.server.url() + "\"}"));
        assertTrue("Bluetooth turned on", adapter.isEnabled());
        // Opening the screen turns Bluetooth on and asks only for coarse location, the one
        // permission setUp left out.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // The screen starts the upload service and at once broadcasts one retry of failed rows and
        // one upload of all.
        assertEquals(TemDataUploadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals("发起人：王老师", text(screen.getWindow().getDecorView(), R.id.tvUser));
        assertEquals(1, broadcasts("bluetooth.uploadAll.failed"));
        assertEquals(1, broadcasts("bluetooth.uploadAll"));

        // the scan finds the thermometer; the user taps it in the device dialog
        for (ScanCallback cb : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(gun, null, -50, 0));
        }
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // laidOut() makes the RecyclerView create its rows; before layout, getChildAt(0) is null.
        RecyclerView devices = laidOut(dialog.findViewById(R.id.rvDeviceList));
        assertEquals("TG-01", text(devices.getChildAt(0), R.id.tv_bt_device_name));
        devices.getChildAt(0).performClick();
        // Tapping the row starts the connection; accept() completes it, and the row then shows the
        // connected label.
        BluetoothGatt gatt = accept(gun);
        assertEquals("已连接", text(laidOut(devices).getChildAt(0), R.id.tv_bt_device_state));
        dialog.findViewById(R.id.tvSure).performClick();
        assertFalse(screen.isFinishing());

        // five readings: listed newest first, stored pending, and the batch upload asked for at the fifth
        for (int i = 0; i < 5; i++) {
            // Tenths 365 to 369 at minutes 0 to 4: the list puts the newest (36.9℃, minute 04)
            // first, while stored row 0 is the oldest (36.5).
            measure(gatt, 365 + i, i);
        }
        RecyclerView list = laidOut(screen.findViewById(R.id.rvList));
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("36.9℃", text(list.getChildAt(0), R.id.tv_bt_tem_value));
        assertEquals("2024-05-20 08:04:00", text(list.getChildAt(0), R.id.tv_bt_tem_time));
        List<TemData> stored = TemDataRepository.queryAll();
        assertEquals(5, stored.size());
        assertEquals("TG-01", stored.get(0).getName());
        assertEquals("36.5", stored.get(0).getTem());
        assertEquals("T001", stored.get(0).getUserId());
        // -1 marks a row still to upload, 1 an uploaded one; each reading broadcasts an auto
        // upload and the fifth asks for one batch.
        assertEquals(-1, stored.get(4).getUploadState());
        assertEquals(5, broadcasts("bluetooth.upload.auto"));
        assertEquals(1, broadcasts("bluetooth.upload"));

        // a scanned MAC: a failed decode is only reported; a good one connects that thermometer instead
        screen.findViewById(R.id.tvBt).performClick();
        // The same dialog object is reused here, so the tvBt tap must bring back the earlier
        // dialog.
        dialog.findViewById(R.id.btnConnect).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // result_type 2 is a failed decode: only a toast, with no connection attempt.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("result_type", 2));
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        BluetoothDevice gun2 = gun(GUN2);
        dialog.findViewById(R.id.btnConnect).performClick();
        // The MAC arrives lowercase yet still connects the second device, so the address is
        // matched without regard to case.
        scanQr(screen, GUN2.toLowerCase());
        accept(gun2);
        // Connecting the second device closes the first gatt, leaving one device in the registry.
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(1, BleDeviceRegistry.getConnectedDevices().size());
        assertEquals(GUN2, BleDeviceRegistry.getConnectedDevices().get(0).getAddress());
        // A new layout rebinds the rows, so their state texts reflect the switch.
        laidOut(devices);
        assertEquals("连接", text(devices.getChildAt(0), R.id.tv_bt_device_state));
        assertEquals("已连接", text(devices.getChildAt(1), R.id.tv_bt_device_state));
    }

    /**
     * Inserts a row straight into the repository; tenths 360 becomes "36.0", since 360 / 10f is
     * 36.0.
     */
    private static TemData row(int tenths, int state) {
        TemData t = new TemData();
        t.setName("TG-01");
        t.setTem(String.valueOf(tenths / 10f));
        t.setTime("2024-05-20 08:00:00");
        t.setTimeLong(1716163200000L);
        t.setUserId("T001");
        t.setUploadState(state);
        TemDataRepository.insert(t);
        return t;
    }

    private static int state(TemData row) {
        for (TemData t : TemDataRepository.queryAll()) {
            if (t.getIndex() == row.getIndex()) {
                return t.getUploadState();
            }
        }
        // 99 is returned for a row no longer found, a value outside -1, 0 and 1, so an await on a
        // state keeps waiting.
        return 99;
    }

    @Test
    public void uploadStoredReadings() throws Exception {
        // Only created, not started: the broadcasts below reach it while it exists.
        ServiceController<TemDataUploadService> service = Robolectric.buildService(TemDataUploadService.class).create();
        List<TemData> rows = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            rows.add(row(360 + i, -1));
        }
        // Five pending rows (36.0 to 36.4) and, inserted last, one in state 0.
        TemData interrupted = row(370, 0);

        // "uploadAll.failed" retries the interrupted row; the server is out of reach, so it is pending again
        SpUtils.getInstance().put("upload_server", "http://127.0.0.1:1");
        app.sendBroadcast(new Intent("bluetooth.uploadAll.failed"));
        await(() -> state(interrupted) == -1);
        assertEquals(-1, state(rows.get(0)));

        // "upload": one batch of the five oldest pending rows, marked done
        SpUtils.getInstance().put("upload_server", rule.server.url());
        // The batch takes the five oldest pending rows, those inserted first; the sixth, now also
        // -1, is left, as the check below shows.
        app.sendBroadcast(new Intent("bluetooth.upload"));
        await(() -> state(rows.get(4)) == 1);
        assertEquals(5, rule.server.temperatures().size());
        JsonObject first = rule.server.temperatures().get(0);
        assertEquals("TG-01", first.get("username").getAsString());
        assertEquals("36.0", first.get("temperature").getAsString());
        assertEquals("T001", first.get("createUser").getAsString());
        assertEquals(-1, state(interrupted));

        // "upload.auto": 30 s after the last of them, everything pending goes
        app.sendBroadcast(new Intent("bluetooth.upload.auto"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        app.sendBroadcast(new Intent("bluetooth.upload.auto"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        // Gives an upload the timer might have started time to finish, so the -1 check below is
        // not passed merely by being early.
        Thread.sleep(100);
        assertEquals(-1, state(interrupted));
        // The last second reaches 30 s after the second broadcast, and the remaining row is sent:
        // five plus one makes six on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> state(interrupted) == 1);
        assertEquals(6, rule.server.temperatures().size());

        // "uploadAll": every pending row
        TemData late = row(371, -1);
        app.sendBroadcast(new Intent("bluetooth.uploadAll"));
        await(() -> state(late) == 1);
        assertEquals(7, rule.server.temperatures().size());
        // The service is not in the screens the rule closes, so it is destroyed here.
        service.destroy();
    }

    @Test
    public void bluetoothServiceCommands() throws Exception {
        shadowOf(adapter).setEnabled(false);
        // Creating the service turns Bluetooth on.
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        assertTrue("Bluetooth turned on", adapter.isEnabled());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());

        // With auto scan on, ACTION_START begins a scan, which registers exactly one callback.
        BleManager.getInstance(app).getConfig().setAutoScan(true);
        service.onStartCommand(new Intent(BluetoothService.ACTION_START), 0, 1);
        assertEquals(1, scanner.getScanCallbacks().size());
        // Twenty seconds of looper time runs the scan's stop timeout, which removes the callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("the scan times out", 0, scanner.getScanCallbacks().size());
        service.onStartCommand(new Intent(BluetoothService.ACTION_SCAN), 0, 2);
        assertEquals(1, scanner.getScanCallbacks().size());

        BluetoothDevice gun = gun(GUN);
        // The MAC in the data extra selects the device; accept() completes the connection, which
        // the registry then lists.
        service.onStartCommand(new Intent(BluetoothService.ACTION_CONNECT).putExtra("data", GUN), 0, 3);
        BluetoothGatt gatt = accept(gun);
        assertEquals(GUN, BleDeviceRegistry.getConnectedDevices().get(0).getAddress());
        // Disconnecting by MAC closes the gatt and empties the registry.
        service.onStartCommand(new Intent(BluetoothService.ACTION_DISCONNECT).putExtra("data", GUN), 0, 4);
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(BleDeviceRegistry.getConnectedDevices().isEmpty());
        // onDestroy stops the scan that ACTION_SCAN started, leaving no callback.
        service.onDestroy();
        assertEquals(0, scanner.getScanCallbacks().size());
    }

    @Test
    public void scanScreenAndModuleScreen() throws Exception {
        BluetoothDevice gun = gun(GUN);
        shadowOf(adapter).setEnabled(false);
        // Bluetooth is off when the screen opens, so the first tap below only enables it.
        ScanActivity scan = open(ScanActivity.class, new Intent(app, ScanActivity.class));
        // Bluetooth off: the first tap only turns it on
        scan.findViewById(R.id.btnToScan).performClick();
        assertTrue(adapter.isEnabled());
        assertNull(shadowOf(scan).getNextStartedActivityForResult());
        scan.findViewById(R.id.btnToScan).performClick();
        // The second tap launches the scanner; the scanned MAC connects the device and a connected
        // toast follows.
        scanQr(scan, GUN);
        BluetoothGatt gatt = accept(gun);
        assertEquals("已连接", ShadowToast.getTextOfLatestToast());
        measure(gatt, 365, 15);
        measure(gatt, 372, 16);
        // Each reading is listed as its number, then name, value and time with no separators
        // between them.
        assertEquals("1:\nTG-0136.52024-05-20 08:15:002:\nTG-0137.22024-05-20 08:16:00", text(scan.getWindow().getDecorView(), R.id.tvData));
        // the same MAC again: already connected, no second connection
        scan.findViewById(R.id.btnToScan).performClick();
        // A second scan of the connected MAC gives the already-connected toast, and the device
        // still has one GATT.
        scanQr(scan, GUN);
        assertEquals("该设备已连接", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(gun).getBluetoothGatts().size());

        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        // The first child of the content view is the module screen's root; its first child carries
        // the module title.
        View content = ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("蓝牙体温枪", ((TextView) ((android.view.ViewGroup) content).getChildAt(0)).getText().toString());
    }
}
