package com.solrera.oilcivil.ble;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.dao.DatabaseManager;
import com.solrera.oilcivil.dao.OilHistoryRepository;
import com.solrera.oilcivil.dao.entities.OilHistory;
import com.solrera.oilcivil.http.TestServer;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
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
public class DetectorJobsTest {

    private final List<ActivityController<?>> started = new ArrayList<>();
    private Application app;
    private Detector detector;

    @Before
    public void setUp() throws Exception {
        for (Field field : new Field[]{BleManager.class.getDeclaredField("instance"),
                DatabaseManager.class.getDeclaredField("daoSession")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Destroys what the test started: the EventBus keeps its subscribers across tests. */
    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).destroy();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Runs the main looper, its clock going on, until done holds (the scan starts on a thread). */
    private static void run(BooleanSupplier done) {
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

    /** Taps a view; ButterKnife takes the next tap only once the looper has run. */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<BluetoothGatt> links() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Detector.ADDRESS)).getBluetoothGatts();
    }

    /** The last bytes the app wrote to the detector. */
    private static String written() {
        List<BluetoothGatt> links = links();
        byte[] last = links.isEmpty() ? null : shadowOf(links.get(links.size() - 1)).getLatestWrittenBytes();
        return last == null ? "" : new String(last);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private HomeActivity connectedHome() {
        HomeActivity home = start(HomeActivity.class, null);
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
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue());
    }

    @Test
    public void oilTestSavesTheResultAndShowsIt() {
        detector = Detector.place(app);
        detector.sample = new float[]{0.15f, 180f, 35.5f};
        HomeActivity home = connectedHome();
        tap(home, R.id.rbHuasheng);
        Detect2Activity test = next(home, Detect2Activity.class);
        run(() -> written().startsWith("$T#2#"));
        run(test::isFinishing);

        Intent shown = shadowOf(test).getNextStartedActivity();
        assertEquals(DetectResultActivity.class.getName(), shown.getComponent().getClassName());
        OilHistory result = shown.getParcelableExtra(DetectResultActivity.EXTRA_BEAN);
        assertEquals("2 2 0.15 180.0 35.5", result.getType() + " " + result.getResult() + " " + result.getPercent()
                + " " + result.getTmp() + " " + result.getHea());
        List<OilHistory> saved = new OilHistoryRepository(app).getAll();
        assertEquals(1, saved.size());
        assertEquals(result.getDate(), saved.get(0).getDate());
        assertEquals(result.getDoc(), saved.get(0).getDoc());
    }

    private SettingActivity settings() {
        return start(SettingActivity.class, null);
    }

    @Test
    public void calibrationScreenDrivesTheLampsAndReadsTheDetector() {
        detector = Detector.place(app);
        detector.battery = 3;
        HomeActivity home = connectedHome();
        SettingActivity setting = settings();
        for (int i = 0; i < 7; i++) {
            tap(setting, R.id.tvCheck);
        }
        CheckActivity check = next(setting, CheckActivity.class);
        int[] buttons = {R.id.btnCheck365, R.id.btnCheck450, R.id.btnCheck537, R.id.btnOld,
                R.id.btn365, R.id.btn450, R.id.btn537, R.id.btnCloseLight};
        String[] toasts = {"365灯校准成功", "450灯校准成功", "537灯校准成功", "老化完成!",
                "365灯开启成功", "450灯开启成功", "537灯开启成功", "关灯成功"};
        for (int i = 0; i < buttons.length; i++) {
            tap(check, buttons[i]);
            String expected = toasts[i];
            run(() -> expected.equals(toast()));
            if (buttons[i] == R.id.btn450) {
                tap(check, R.id.btnGet);
                run(() -> ((TextView) check.findViewById(R.id.tvResult)).getText().toString()
                        .equals("365灯：0\n450灯：1\n537灯：0"));
            }
        }
        tap(check, R.id.btnBattery);
        run(() -> ((TextView) check.findViewById(R.id.tvBattery)).getText().toString().equals("当前电量：40%"));
        assertArrayEquals(new boolean[]{true, true, true}, detector.calibrated);
        assertTrue(detector.aged);
    }
}
