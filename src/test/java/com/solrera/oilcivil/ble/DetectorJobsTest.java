/*
 * End-to-end Robolectric tests of the app's detector jobs, driven through the real screens. A
 * Detector is placed at a known Bluetooth address and answers the app's writes; tests set its
 * fields to steer replies, such as battery, version, model or dropped frames. Each test opens
 * screens with the inherited open and click helpers, then polls with run() until a toast, text or
 * detector state appears, since scanning and connecting happen on other threads. System properties
 * steer what the test server offers for firmware, and they are cleared after each test so later
 * tests see the defaults.
 */
package com.solrera.oilcivil.ble;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.dao.OilHistoryRepository;
import com.solrera.oilcivil.dao.entities.OilHistory;
import com.solrera.oilcivil.http.TestServer;
import com.solrera.oilcivil.ui.Screens;
import com.solrera.oilcivil.ui.main.Detect2Activity;
import com.solrera.oilcivil.ui.main.DetectResultActivity;
import com.solrera.oilcivil.ui.main.HomeActivity;
import com.solrera.oilcivil.ui.setting.CheckActivity;
import com.solrera.oilcivil.ui.setting.SettingActivity;
import com.solrera.oilcivil.widget.ConnectFailedDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import detector.Detector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that talk to the detector, each from its start in the app, with the detector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetectorJobsTest extends Screens {

    /**
     * Placed by most tests; tests that leave it unset run with no detector present.
     */
    private Detector detector;

    @Before
    public void switchBluetoothOn() {
        TestServer.get();
        // These permissions are granted and the adapter is switched on before any screen opens, so
        // a screen can scan and connect at once.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The server settings a test changed go back; the screens are then left (Screens). */
    @After
    public void clearSettings() {
        // System properties are shared by the whole JVM, so a firmware file or version left here
        // would change the offers in the next test.
        System.clearProperty("apiserver.firmware_file");
        System.clearProperty("apiserver.firmware_version");
        idle();
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        // The screen must have started exactly the expected activity type; opening it with that
        // same intent carries over its extras, such as DetectResultActivity's result.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Runs the main looper, its clock going on, until done holds (the scan starts on a thread). */
    private static void run(BooleanSupplier done) {
        // Each pass advances the main looper's clock by 50 ms and sleeps 5 ms so other threads can
        // progress. The 15 s wall-clock limit turns a condition that never holds into a failure
        // instead of a hang.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static List<BluetoothGatt> links() {
        // Gatts opened to the detector's address; index 0 is the first link and later entries
        // follow reconnects.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Detector.ADDRESS)).getBluetoothGatts();
    }

    /** The last bytes the app wrote to the detector. */
    private static String written() {
        List<BluetoothGatt> links = links();
        // Returns "" when no link exists or nothing was written yet, so callers can use equals and
        // startsWith without a null check.
        byte[] last = links.isEmpty() ? null : shadowOf(links.get(links.size() - 1)).getLatestWrittenBytes();
        return last == null ? "" : new String(last);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private HomeActivity connectedHome() {
        HomeActivity home = open(HomeActivity.class, null);
        // "$S#54|" is the command whose checksum BtSmartServiceTest checks; the home screen writes
        // it once connected.
        run(() -> BleManager.getInstance(home).connected && written().equals("$S#54|"));
        return home;
    }

    @Test
    public void homeScreenFindsTheDetectorConnectsAndAsksForTheLamps() {
        detector = Detector.place(app);
        connectedHome();

        assertEquals("蓝牙已连接", toast());
        BluetoothGattDescriptor config = links().get(0).getService(BtSmartUuid.UART_SERVICE.getUuid())
                .getCharacteristic(BtSmartUuid.UART_NOTIFY.getUuid()).getDescriptor(BtSmartUuid.CLIENT_CHARACTERISTIC_CONFIG.getUuid());
        // The configuration descriptor holding ENABLE_NOTIFICATION_VALUE shows the app turned on
        // notifications for the detector's replies.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());
    }

    @Test
    public void oilTestSavesTheResultAndShowsIt() {
        detector = Detector.place(app);
        detector.sample = new float[]{0.06f, 0.86f, 180f, 35.5f};
        HomeActivity home = connectedHome();
        click(home, R.id.rbHuasheng);
        Detect2Activity test = next(home, Detect2Activity.class);
        // "$T#2#" is the start of the command for the option chosen above; type 2 in the saved
        // result matches it.
        run(() -> written().startsWith("$T#2#"));
        // The test screen starts the result screen as it finishes, so waiting for isFinishing
        // makes next() find that intent.
        run(test::isFinishing);

        DetectResultActivity shown = next(test, DetectResultActivity.class);
        assertTrue(((TextView) shown.findViewById(R.id.tvTip2)).getText().toString().contains("全国86%"));
        OilHistory result = shown.getIntent().getParcelableExtra(DetectResultActivity.EXTRA_BEAN);
        // Of the sample, 0.86 becomes the percent (shown as "86%" in tvTip2), 180 the tmp and 35.5
        // the hea.
        assertEquals("2 1 0.86 180.0 35.5", result.getType() + " " + result.getResult() + " " + result.getPercent()
                + " " + result.getTmp() + " " + result.getHea());
        List<OilHistory> saved = new OilHistoryRepository(app).getAll();
        assertEquals(1, saved.size());
        // Exactly one row is stored, and it matches the shown result by date and doc.
        assertEquals(result.getDate(), saved.get(0).getDate());
        assertEquals(result.getDoc(), saved.get(0).getDoc());
    }

    /** Opens the settings, after leaving those opened before, as the back key would. */
    private SettingActivity settings() {
        // This iterates over a copy because opened is modified inside the loop.
        for (ActivityController<?> controller : new ArrayList<>(opened)) {
            if (controller.get() instanceof SettingActivity) {
                opened.remove(controller);
                controller.pause().stop().destroy();
            }
        }
        return open(SettingActivity.class, null);
    }

    @Test
    public void calibrationScreenDrivesTheLampsAndReadsTheDetector() {
        detector = Detector.place(app);
        detector.battery = 3;
        HomeActivity home = connectedHome();
        SettingActivity setting = settings();
        // Seven taps on the check row are what open CheckActivity.
        for (int i = 0; i < 7; i++) {
            click(setting, R.id.tvCheck);
        }
        CheckActivity check = next(setting, CheckActivity.class);
        // buttons and toasts pair up by index: each tap must produce its toast before the next
        // tap.
        int[] buttons = {R.id.btnCheck365, R.id.btnCheck450, R.id.btnCheck537, R.id.btnOld,
                R.id.btn365, R.id.btn450, R.id.btn537, R.id.btnCloseLight};
        String[] toasts = {"365灯校准成功", "450灯校准成功", "537灯校准成功", "老化完成!",
                "365灯开启成功", "450灯开启成功", "537灯开启成功", "关灯成功"};
        for (int i = 0; i < buttons.length; i++) {
            click(check, buttons[i]);
            String expected = toasts[i];
            run(() -> expected.equals(toast()));
            if (buttons[i] == R.id.btn450) {
                // After the 450 lamp is switched on, the lamp read must report that lamp alone as
                // on.
                click(check, R.id.btnGet);
                run(() -> ((TextView) check.findViewById(R.id.tvResult)).getText().toString()
                        .equals("365灯：0\n450灯：1\n537灯：0"));
            }
        }
        click(check, R.id.btnBattery);
        // A battery level of 3 set on the detector is shown as 40%.
        run(() -> ((TextView) check.findViewById(R.id.tvBattery)).getText().toString().equals("当前电量：40%"));
        assertArrayEquals(new boolean[]{true, true, true}, detector.calibrated);
        assertTrue(detector.aged);
    }

    @Test
    public void homeScreenWaitsForBluetoothAndScansAgainWhenTheLinkDrops() throws Exception {
        detector = Detector.place(app);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        HomeActivity home = open(HomeActivity.class, null);
        // The sleep and the one-second idle give any scan thread time to act; no link may appear
        // while Bluetooth is off.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(links().isEmpty());

        shadowOf(adapter).setEnabled(true);
        // Switching the adapter on is not enough by itself: the broadcast tells the app, which
        // then scans and connects.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_ON));
        run(() -> BleManager.getInstance(home).connected);
        detector.dropLink();
        // The drop must lead to a second link that is connected again, and the first must have
        // been closed.
        run(() -> links().size() == 2 && BleManager.getInstance(home).connected);
        assertTrue(shadowOf(links().get(0)).isClosed());
    }

    @Test
    public void disconnectStopsARunningScan() {
        BleManager manager = BleManager.getInstance(open(Activity.class, null));
        manager.setScanning(true);
        manager.disconnect();
        // No LE scan callbacks remain, so disconnect() also stopped the scan begun by
        // setScanning(true).
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void withoutDetectorTheTestAndTheSettingsShowConnectFailed() {
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.rbShiyong);
        Detect2Activity test = next(home, Detect2Activity.class);
        ConnectFailedDialog failed = (ConnectFailedDialog) test.getFragmentManager().findFragmentByTag("connect_failed");
        // No detector was placed, so opening the test screen brings up the "connect_failed"
        // dialog; confirming it finishes the screen.
        assertEquals("无法连接设备", ((TextView) failed.getDialog().findViewById(R.id.tvTitle)).getText().toString());
        failed.getDialog().findViewById(R.id.tvSure).performClick();
        assertTrue(test.isFinishing());

        // The settings' dialog offers to connect again: confirming scans for a detector switched on
        // since. The home screen's scan is stopped first, so that only the confirmation can find it.
        SettingActivity setting = settings();
        BleManager.getInstance(home).setScanning(false);
        click(setting, R.id.rlFirmWareUpgrade);
        failed = (ConnectFailedDialog) setting.getFragmentManager().findFragmentByTag("connect_failed");
        detector = Detector.place(app);
        // A second of looper time passes with no link, showing that nothing but the confirmation
        // below can find the detector.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(links().isEmpty());
        failed.getDialog().findViewById(R.id.tvSure).performClick();
        run(() -> BleManager.getInstance(home).connected);
    }

    /** Opens the settings and waits for the offer of the newer firmware that the detector's version brings. */
    private SettingActivity offered() {
        // The dialog shown before is remembered so the wait below needs a newly shown offer, not
        // an old one still on screen.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        SettingActivity setting = settings();
        run(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return setting;
    }

    /**
     * Confirms the offer. The tap and the progress dialog's first frame run at once, as a phone's
     * looper would run them before a download from the network could answer.
     */
    private static void confirm() {
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The click is posted rather than performed directly, so the 20 ms idle runs it together
        // with whatever it posts.
        new Handler(Looper.getMainLooper()).post(() -> offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void settingsShowTheFirmwareVersionAndDownloadANewerOne() throws Exception {
        detector = Detector.place(app);
        detector.version = "1.3";
        connectedHome();
        SettingActivity setting = settings();
        // At version 1.3 the settings report the firmware as current.
        run(() -> "当前已经是最新版本啦！".equals(toast()));

        detector.version = "1.2";
        click(setting, R.id.rlFirmWareUpgrade);
        run(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        TextView version = setting.findViewById(R.id.tvFirmVersion);
        assertEquals("当前版本:1.2", version.getText().toString());
        // Index 2 of the compound drawables is the right-hand one; it must be set while an update
        // is offered.
        assertTrue(version.getCompoundDrawables()[2] != null);
        confirm();
        File cached = new File(app.getExternalCacheDir(), "STD6600_APP.bin");
        // The download is complete at 12288 bytes; bytes 10464 to 10473 of the image hold the
        // version, which must read 1.3.
        run(() -> cached.length() == 12288);
        byte[] image = java.nio.file.Files.readAllBytes(cached.toPath());
        assertEquals("1.3", new String(image, 10464, 10).trim());
    }

    @Test
    public void firmwareUpgradeSendsTheFileFrameByFrame() {
        detector = Detector.place(app);
        connectedHome();
        offered();
        confirm();
        run(() -> "固件升级成功!".equals(toast()));
        assertEquals("1.3", detector.version);
        // 12288 / 128 = 96 frames, one for each 128-byte piece of the image.
        assertEquals(12288 / 128, detector.frames.size());
    }

    private void refused(String message) {
        offered();
        confirm();
        run(() -> message.equals(toast()));
    }

    @Test
    public void detectorRefusalsShowTheirMessages() throws Exception {
        detector = Detector.place(app);
        connectedHome();
        detector.battery = 1;
        refused("电量不足，暂时无法升级!");
        detector.battery = 4;
        detector.model = "STD-02";
        refused("产品型号错误！");
        detector.model = "STD-01";
        // createTempFile leaves an empty file, which the app must reject as a bad firmware
        // package.
        System.setProperty("apiserver.firmware_file", File.createTempFile("firmware", ".bin").getPath());
        refused("固件包文件错误，请重新下载！");
        System.clearProperty("apiserver.firmware_file");
        offered();
        // This is changed after the offer but before confirming, so the refusal comes from the
        // detector during the upgrade and no frame is sent.
        detector.firmwareId = "STD6500";
        confirm();
        run(() -> "固件版本低于当前设备固件版本".equals(toast()));
        assertTrue(detector.frames.isEmpty());
    }

    @Test
    public void upgradeResendsOnBadOrLateRepliesAndOffersToRetry() {
        detector = Detector.place(app);
        connectedHome();
        offered();
        // The detector ignores one frame; once dropFrames reaches 0 the app is waiting on it.
        detector.dropFrames = 1;
        confirm();
        run(() -> detector.dropFrames == 0);
        // A bad reply makes the frame go again at once.
        detector.notify("$X".getBytes());
        idle();
        assertEquals("固件升级成功!", toast());

        // No reply: the frame goes again after 3 s, three times, then the retry dialog offers to upgrade again.
        System.setProperty("apiserver.firmware_version", "1.4");
        offered();
        // Four dropped frames outlast the three resends, so the upgrade fails; after the retry the
        // detector answers and the upgrade reaches 1.4.
        detector.dropFrames = 4;
        confirm();
        run(() -> "固件升级失败!".equals(toast()));
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("固件升级失败，仪器已处于升级模式，请确认蓝牙连接成功并选择重新升级！", shadowOf(retry).getMessage().toString());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(() -> "固件升级成功!".equals(toast()));
        assertEquals("1.4", detector.version);
    }
}
