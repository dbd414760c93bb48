/*
 * Finds a BLE device advertising the name STD-01, binds BtSmartService to connect to it, and
 * passes its connection state and received bytes to one BleNotifyListener. getInstance builds one
 * shared manager from the first Activity it is given. The constructor registers an adapter-state
 * receiver, asks the user to turn Bluetooth on if it is off, and below Android M starts a scan
 * that waits for the adapter. A scan hit stops scanning and binds the service; onServiceConnected
 * then connects and installs the data callback. ConnectionHandler sets connected from the
 * service's messages, sendData writes only while connected, and disconnect tears all of this down.
 */
package com.solrera.oilcivil.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.ble.listener.BleNotifyListener;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class BleManager {
    private final static int REQUEST_ENABLE_BT = 1;

    public static final String RECEIVE_DATA_ACTION = "app_receive_data";

    public static final String DATA_KEY = "data";
    private static final String TAG = BleManager.class.getSimpleName();



    private static BleManager instance = null;

    private BluetoothAdapter adapter;
    private Activity activity;
    private BluetoothDevice device;
    private StateReceiver stateReceiver;

    private BtSmartService service;
    private BleNotifyListener listener;
    private boolean serviceBound = false;
    /**
     * Set true only by ConnectionHandler on MSG_CONNECTED, and false on disconnect or
     * MSG_DISCONNECTED. The constructor sets it to false so that the unboxing in sendData never
     * meets null.
     */
    public Boolean connected;

    /**
     * Receives MSG_REQUEST_FAILED for the chunk writes sent by sendData and for the notification
     * enable requested on connect. It holds the manager weakly, like ConnectionHandler.
     */
    private final Handler requestHandler = new RequestHandler(this);
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            // The scan callback runs on a Bluetooth thread, so matching, stopping the scan and
            // binding are moved to the activity's main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Matching uses the advertised name only, and a device with no name gives
                    // null, which equals rejects without throwing. The first match stops the scan,
                    // so further matches stop arriving.
                    if ("STD-01".equals(bluetoothDevice.getName())) {
                        Log.e(TAG, "find device successful");
                        setScanning(false);
                        device = adapter.getRemoteDevice(bluetoothDevice.getAddress());
                        // bindService's return is kept so that disconnect and MSG_DISCONNECTED
                        // unbind only a binding that was really made.
                        serviceBound = activity.bindService(new Intent(activity, BtSmartService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                    }
                }
            });

        }
    };
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is the in-process LocalBinder, so the cast yields the service object
            // itself. connect uses the device chosen by the scan callback. Every notification
            // payload goes to listener, which must be set through setListener before data arrives.
            service = ((BtSmartService.LocalBinder) binder).getService();
            if (service != null) {
                service.connect(device, connectionHandler);
                service.setDataCallback(new BtSmartService.DataCallback() {
                    @Override
                    public void onData(byte[] data) {
                        listener.onDataReceived(data);
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Declared after serviceConnection but only read when the service connects, by which point
     * construction has finished.
     */
    private final ConnectionHandler connectionHandler = new ConnectionHandler(this);

    private BleManager(Activity activity) {

        this.activity = activity;
        connected = false;
        registerStateReceiver();
        BluetoothManager manager = (BluetoothManager) activity
                .getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        // With no Bluetooth adapter only a toast is shown, and no enable request or scan follows.
        if (adapter == null) {

            Toast.makeText(activity, R.string.ble_not_supported,
                    Toast.LENGTH_SHORT).show();

        } else {
            // Enabling is asynchronous and its result goes to the activity under
            // REQUEST_ENABLE_BT, so the scan below polls the adapter rather than waiting for that
            // result.
            if (!adapter.isEnabled()) {
                Intent enableIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
            // From Android M on, no scan starts here; it begins from StateReceiver on STATE_ON or
            // from a caller of startScanWhenEnabled or setScanning.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                startScanWhenEnabled();
            }
        }


    }

    /**
     * Clearing instance makes the next getInstance call build a fresh manager, and register a
     * fresh receiver. A running scan stops, so it cannot find and connect the device for this one.
     */
    public void disconnect() {
        connected = false;
        setScanning(false);
        // The service field is still set after unbinding, so the GATT link below is still closed.
        if (serviceBound) {
            activity.unbindService(serviceConnection);
            serviceBound = false;
        }

        if (service != null) {
            service.disconnect();
        }
        BleManager.instance = null;
        // Pairs with the registration done in the constructor; the next getInstance registers a
        // new receiver.
        unregisterStateReceiver();


    }


    private void registerStateReceiver() {

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        stateReceiver = new StateReceiver();
        activity.registerReceiver(stateReceiver, filter);

    }

    private void unregisterStateReceiver() {
        if (stateReceiver != null) {
            activity.unregisterReceiver(stateReceiver);
        }
    }

    public void setListener(BleNotifyListener listener) {
        this.listener = listener;
    }


    /**
     * The first Activity passed is the one kept; later calls ignore their argument until
     * disconnect clears instance.
     */
    public static BleManager getInstance(Activity activity){
        // Double lock for thread safety.
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager(activity);
                }
            }
        }
        return instance;
    }


    /**
     * 20 bytes is the payload that fits the default 23-byte ATT MTU. A 45-byte array goes out as
     * three writes of 20, 20 and 5 bytes at offsets 0, 20 and 40, queued in BtSmartService and
     * sent one after another. An empty array sends nothing, and data passed while not connected is
     * dropped with no signal.
     */
    public void sendData(byte[] data) {
        if (connected) {
            // split into 20-byte chunks
            for (int j = 0; j < data.length; j += 20) {
                byte[] request = Arrays.copyOfRange(data, j, j + 20 < data.length ? j + 20 : data.length);
                // WRITE_REQUEST is the client request id that comes back with any failure reported
                // to requestHandler.
                this.service.writeCharacteristic(BtSmartService.WRITE_REQUEST, BtSmartUuid.UART_SERVICE.getUuid(), BtSmartUuid.UART_WRITE_WITHOUT_RESPOSE.getUuid(), request, requestHandler);
            }


        }
    }

    public void startScanWhenEnabled() {
        // Polls every 100 ms on a new thread until the adapter reports enabled, then starts the LE
        // scan. An interrupt is only logged and polling goes on. Each call starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!adapter.isEnabled()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                setScanning(true);

            }
        }).start();
    }

    /**
     * Both branches pass the same scanCallback object, which is how stopLeScan identifies the scan
     * to end.
     */
    public void setScanning(boolean scanning) {
        if (scanning) {
            adapter.startLeScan(scanCallback);
        } else {
            adapter.stopLeScan(scanCallback);
        }
    }

    /**
     * Created on the thread that calls getInstance and runs on that thread's looper. As an inner
     * class it writes connected and serviceBound on the outer manager directly, and reaches the
     * other fields through managerRef.
     */
    private class ConnectionHandler extends Handler {

        private final WeakReference<BleManager> managerRef;

        ConnectionHandler(BleManager manager) {
            this.managerRef = new WeakReference<BleManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            BleManager manager = this.managerRef.get();
            if (manager != null) {
                BtSmartService service = manager.service;
                switch (msg.what) {
                    case BtSmartService.MSG_CONNECTED:
                        connected = true;
                        // The UART notify enable is queued behind any request in flight, and its
                        // failures go to requestHandler. listener must already be set, because
                        // onStateChanged is called on it here.
                        service.enableNotification(
                                BtSmartService.NOTIFY_REQUEST,
                                BtSmartUuid.UART_SERVICE.getUuid(),
                                BtSmartUuid.UART_NOTIFY.getUuid(), manager.requestHandler);
                        manager.listener.onStateChanged(true);


                        break;
                    case BtSmartService.MSG_DISCONNECTED:
                        connected = false;
                        // The GATT client is closed and the service unbound; clearing serviceBound
                        // lets the next bind be recorded fresh.
                        if (manager.service != null) {
                            manager.service.disconnect();
                        }
                        if (serviceBound && manager.serviceConnection != null) {


                                manager.activity.unbindService(manager.serviceConnection);
                                serviceBound = false;

                        }
                        manager.listener.onStateChanged(false);

                        break;
                }
            }
        }
    }

    /**
     * Reads the id of a failed request from its Bundle, and takes no further action with it.
     */
    private static class RequestHandler extends Handler {

        private final WeakReference<BleManager> managerRef;

        RequestHandler(BleManager manager) {
            this.managerRef = new WeakReference<BleManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            BleManager manager = this.managerRef.get();
            if (manager != null) {
                switch (msg.what) {
                    case BtSmartService.MSG_REQUEST_FAILED:
                        Bundle data = msg.getData();
                        int reqId = data
                                .getInt(BtSmartService.CLIENT_REQUEST_ID_KEY);

                        break;


                }
            }
        }
    }


    /**
     * Follows the adapter's on and off broadcasts. Off stops the scan. On fetches the adapter
     * again and restarts the polling scan, and any reconnect then comes from a new scan hit.
     */
    private class StateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the default when the extra is missing, and it matches neither branch.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    Logger.e("检测到蓝牙关闭");
                    setScanning(false);
                } else if (state == BluetoothAdapter.STATE_ON) {
                    Logger.e("检测到蓝牙打开");
                    BluetoothManager manager = (BluetoothManager) context
                            .getSystemService(Context.BLUETOOTH_SERVICE);
                    adapter = manager.getAdapter();
                    startScanWhenEnabled();

                }

            }
        }
    }

}
