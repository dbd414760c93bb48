/*
 * Hosts the three tabs and owns the detector connection for the whole app session. MainController
 * does the fragment switching, sample download and scanning, and this class feeds it permission
 * results and connection changes. Data from the detector arrives through onDataReceived and is
 * posted to the EventBus, where screens such as Detect2Activity subscribe by tag. Scanning starts
 * only after all needed permissions are held, and onDestroy stops scanning and disconnects.
 */
package com.solrera.oilcivil.ui.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.base.BaseActivity;
import com.solrera.oilcivil.ble.BleManager;
import com.solrera.oilcivil.ble.listener.BleNotifyListener;
import com.solrera.oilcivil.ui.main.me.MeFragment;
import com.solrera.oilcivil.ui.main.news.child_fragment.FoodNewsFragment;
import com.solrera.oilcivil.ui.main.view.MainView;

import org.simple.eventbus.EventBus;

/**
 * Main screen: the detect, news and me tabs in R.id.homeFrame. It scans for the detector once the
 * permissions are granted and forwards the detector's notifications on the EventBus under
 * BleManager.RECEIVE_DATA_ACTION.
 */
public class HomeActivity extends BaseActivity implements MainView, BleNotifyListener, RadioGroup.OnCheckedChangeListener {

    private static final int REQUEST_BLE_PERMISSIONS = 1;

    private MainController controller;
    private BleManager bleManager;
    private DetectFragment detectFragment;
    private FoodNewsFragment newsFragment;
    private MeFragment meFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The controller binds the shared BleManager to this activity and sets it as listener.
        controller = new MainController(this);
        bleManager = BleManager.getInstance(this);

        // The three tab fragments are made once and reused, so switching tabs does not create new
        // instances.
        detectFragment = DetectFragment.newInstance();
        newsFragment = FoodNewsFragment.newInstance(FoodNewsFragment.TYPE_BANNER);
        meFragment = MeFragment.newInstance();
        ((RadioGroup) findViewById(R.id.rgTab)).setOnCheckedChangeListener(this);
        // The detect tab is shown first, before any tab is checked.
        controller.switchFragment(detectFragment);

        controller.downloadSample();
        // Scanning starts at once if every permission is already held; otherwise it waits for
        // onRequestPermissionsResult.
        String[] permissions = blePermissions();
        if (hasPermissions(permissions)) {
            controller.setScanning(true);
        } else {
            requestPermissions(permissions, REQUEST_BLE_PERMISSIONS);
        }
    }

    private String[] blePermissions() {
        // Android 12 and later also need the Bluetooth scan and connect permissions; older
        // versions need only fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    private boolean hasPermissions(String[] permissions) {
        // Below Android 6 permissions are granted at install time, so this is true, and the
        // request branch in onCreate is never reached there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // One missing permission is enough to return false.
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_BLE_PERMISSIONS) {
            // The grant results are not read; all permissions are checked again, so scanning
            // starts only when every one is held.
            if (hasPermissions(blePermissions())) {
                controller.setScanning(true);
            } else {
                showToast(getString(R.string.permission_denied), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbTabDetect:
                controller.switchFragment(detectFragment);
                break;
            case R.id.rbTabNews:
                controller.switchFragment(newsFragment);
                break;
            case R.id.rbTabMe:
                controller.switchFragment(meFragment);
                break;
        }
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onDataReceived(byte[] data) {
        // The bytes are posted under BleManager.RECEIVE_DATA_ACTION; subscribers must use the same
        // tag.
        EventBus.getDefault().post(data, BleManager.RECEIVE_DATA_ACTION);
    }

    @Override
    public void onStateChanged(boolean connected) {
        controller.setConnected(connected);
    }

    @Override
    protected void onDestroy() {
        // Scanning stops before the disconnect, so no new connection is made as the activity goes
        // away.
        controller.stopScanning();
        bleManager.disconnect();
        super.onDestroy();
    }
}
