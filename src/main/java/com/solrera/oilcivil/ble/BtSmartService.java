/*
 * A bound service that owns one BluetoothGatt client and runs GATT operations one at a time,
 * because the Android GATT client accepts only one outstanding operation. Each public request
 * method starts its request at once when currentRequest is null, and otherwise adds it to
 * pendingRequests. Each GATT callback posts the outcome to that request's Handler and calls
 * processNextRequest, which starts the next queued request or marks the service idle. connect must
 * come first; its Handler gets MSG_CONNECTED once services are discovered and MSG_DISCONNECTED
 * when the link drops. Notification payloads skip the queue and go straight to dataCallback.
 */
package com.solrera.oilcivil.ble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;
import android.widget.Toast;

import com.solrera.oilcivil.ble.BtSmartRequest.RequestType;
import com.solrera.oilcivil.format.BytesUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * The annotation only silences lint; callers must run on API 18 or later, where the LE GATT client
 * appeared.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BtSmartService extends Service {
    /**
     * BleManager uses this as the client request id of its writes. It has the value 9, as
     * MSG_WRITE_REQUEST does; NOTIFY_REQUEST and NOTIFY_TYPE are both 8, and
     * MSG_DESCRIPTOR_READ_RESULT and MSG_DESCRIPTOR_READ are both 10. Read each of these values as
     * an id or as a message code according to where it is used.
     */
    public static final int WRITE_REQUEST = 9;
    private static final String TAG = BtSmartService.class.getSimpleName();
    public static final int MSG_DESCRIPTOR_READ_RESULT = 10;
    public static final int RESULT_OK = 0;
    public static final int STATUS_IDLE = 1;
    public static final int MSG_CONNECTED = 2;
    public static final int MSG_CHARACTERISTIC_READ_RESULT = 3;
    public static final int MSG_DISCONNECTED = 4;
    public static final int MSG_REQUEST_FAILED = 5;
    public static final int STATUS_BUSY = 6;
    public static final int STATUS_SCANNING = 7;
    public static final int NOTIFY_REQUEST = 8;
    public static final int MSG_WRITE_REQUEST = 9;
    public static final int MSG_DESCRIPTOR_READ = 10;
    public static final int MSG_CHARACTERISTIC_WRITTEN = 11;
    public static final int STATUS_PENDING = 12;
    public static final int STATUS_CLOSED = 13;
    public static final String SCAN_RECORD_KEY = "SCANRECORD";
    public static final String VALUE_KEY = "CVALUE";
    public static final String RSSI_KEY = "RSSI";
    public static final String APPEARANCE_KEY = "APPEARKEY";
    public static final String APPEARANCE_NAME_KEY = "APPEARNAME";
    public static final String APPEARANCE_ICON_KEY = "APPEARICON";
    public static final String SERVICE_UUID_KEY = "SERVUUID";
    public static final String CHARACTERISTIC_UUID_KEY = "CHARUUID";
    public static final String DESCRIPTOR_UUID_KEY = "DESCUUID";
    public static final String REQUEST_ID_KEY = "REQUESTID";
    public static final String CLIENT_REQUEST_ID_KEY = "CLIENTREQUESTID";
    public static final int STATE_IDLE = 1;
    /**
     * Request id of the service's own UART notification enable, whose results go to
     * serviceHandler.
     */
    public static final int NOTIFY_TYPE = 8;
    enum ActionType {
        noneAction,
        listAction,
        addAction,
        removeAction
    }
    public String deviceName;
    public String firmwareVersion;
    public String deviceAddress;
    private final IBinder binder = new LocalBinder();
    /**
     * Set by connect and used only for connection events; postMessage skips it while it is null.
     */
    private Handler clientHandler = null;
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothGatt gatt = null;
    /**
     * Maps a service and characteristic UUID pair to the Handler of its notification request. An
     * entry is added once the CCCD read succeeds and removed again if the enable then fails.
     */
    private BleHandlerRegistry notificationHandlers = new BleHandlerRegistry();
    /**
     * The characteristic last looked up by startNotification; onDescriptorRead only continues an
     * enable for a descriptor that belongs to it.
     */
    private BluetoothGattCharacteristic notifyCharacteristic = null;
    /**
     * Set through setDataCallback, and must be set before the first notification arrives.
     */
    DataCallback dataCallback;
    /**
     * Requests that arrived while another was in flight. processNextRequest takes from the head,
     * so requests run in the order they arrived; disconnect empties the queue.
     */
    Queue<BtSmartRequest> pendingRequests = new LinkedList<BtSmartRequest>();
    /**
     * Null means no operation is in flight, and the next public call starts at once instead of
     * queuing. The request methods, processNextRequest and disconnect hold the service's lock for
     * both fields, because the GATT callbacks call processNextRequest on a binder thread.
     */
    BtSmartRequest currentRequest = null;
    private Handler callbackHandler;
    /**
     * Receives the results of the notification request that the service makes for itself after
     * discovery.
     */
    private final Handler serviceHandler = new ServiceHandler(this);
    /**
     * The Bluetooth stack calls these methods on a binder thread, not the main thread. Results are
     * handed to Handlers, so each client handles them on its own looper.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // A connection only starts service discovery; MSG_CONNECTED waits for discovery, since
            // every later lookup needs the discovered service table. A disconnect is only reported
            // here; the client's disconnect call closes the gatt.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (BtSmartService.this.gatt != null) {
                    BtSmartService.this.gatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                postMessage(BtSmartService.this.clientHandler,
                        MSG_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On success three things happen in order: MSG_CONNECTED goes to the client, a queued
            // notification request with results for serviceHandler is made, and the same UART
            // notify characteristic is enabled directly outside the queue.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                postMessage(BtSmartService.this.clientHandler,
                        MSG_CONNECTED);
                BtSmartService.this.enableNotification(NOTIFY_TYPE,
                        BtSmartUuid.UART_SERVICE.getUuid(), BtSmartUuid.UART_NOTIFY.getUuid(),
                        serviceHandler);
                // A device without the UART service or its notify characteristic gets no direct
                // enable; the queued request above reports the failure.
                BluetoothGattService uart_service = BtSmartService.this.gatt.getService(BtSmartUuid.UART_SERVICE.getUuid());
                BluetoothGattCharacteristic uart_notify = uart_service == null ? null : uart_service.getCharacteristic(BtSmartUuid.UART_NOTIFY.getUuid());
                if (uart_notify == null) {
                    return;
                }
                // This call only turns on local delivery; the CCCD write below is what asks the
                // device to send notifications.
                boolean isNotificationEnable = BtSmartService.this.gatt.setCharacteristicNotification(uart_notify, true);
                if (isNotificationEnable) {
                    Log.e("notify","监听服务开启成功");
                }
                BluetoothGattDescriptor descriptor = uart_notify.getDescriptor(BtSmartUuid.CLIENT_CHARACTERISTIC_CONFIG.getUuid());
                if (descriptor != null) {

                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

                    // The completion of this write also arrives in onDescriptorWrite, which reads
                    // currentRequest and calls processNextRequest.
                    BtSmartService.this.gatt.writeDescriptor(descriptor);
                }
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Every notification is passed on raw, from whichever characteristic sent it.
            byte[] value = characteristic.getValue();
            dataCallback.onData(value);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            // For a notification request the CCCD read is the first step; success registers the
            // handler and writes the enable value, and the request finishes in onDescriptorWrite.
            // For a descriptor read, the value and UUIDs go to the handler and the queue moves on
            // here.
            BluetoothGattCharacteristic characteristic = descriptor
                    .getCharacteristic();
            // Failure unregisters the pair first, so no stale handler stays registered once the
            // request is given up.
            if (BtSmartService.this.currentRequest.type == RequestType.CHARACTERISTIC_NOTIFICATION) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    postResult(BtSmartService.this.currentRequest.handler,
                            BtSmartService.this.currentRequest.clientRequestId,
                            MSG_REQUEST_FAILED);
                    BtSmartService.this.notificationHandlers.unregister(
                            characteristic.getService().getUuid(),
                            characteristic.getUuid());
                    processNextRequest();
                    return;
                }
                BluetoothGattCharacteristic notified = BtSmartService.this.notifyCharacteristic;
                // compareTo returns 0 only when two UUIDs are equal, so both the service and the
                // characteristic must match.
                if (characteristic.getService().getUuid()
                        .compareTo(notified.getService().getUuid()) == 0
                        && characteristic.getUuid().compareTo(notified.getUuid()) == 0) {
                    BtSmartService.this.notificationHandlers.register(
                            characteristic.getService().getUuid(),
                            characteristic.getUuid(),
                            BtSmartService.this.currentRequest.handler);
                    // On success the queue advances in onDescriptorWrite, once this descriptor
                    // write completes. A refused enable or write advances it here.
                    if (!BtSmartService.this.setNotificationEnabled(true,
                            characteristic)) {
                        postResult(BtSmartService.this.currentRequest.handler,
                                BtSmartService.this.currentRequest.clientRequestId,
                                MSG_REQUEST_FAILED);
                        BtSmartService.this.notificationHandlers.unregister(
                                characteristic.getService().getUuid(),
                                characteristic.getUuid());
                        processNextRequest();
                    }
                }
            } else if (BtSmartService.this.currentRequest.type == RequestType.READ_DESCRIPTOR) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Bundle data = new Bundle();
                    // Message.obtain binds the message to the handler, and sendToTarget delivers
                    // it on that handler's looper.
                    Message msg = Message.obtain(
                            BtSmartService.this.currentRequest.handler,
                            MSG_DESCRIPTOR_READ_RESULT);
                    data.putByteArray(VALUE_KEY, descriptor.getValue());
                    data.putParcelable(SERVICE_UUID_KEY, new ParcelUuid(
                            characteristic.getService().getUuid()));
                    data.putParcelable(CHARACTERISTIC_UUID_KEY, new ParcelUuid(
                            characteristic.getUuid()));
                    data.putParcelable(DESCRIPTOR_UUID_KEY, new ParcelUuid(
                            descriptor.getUuid()));
                    data.putInt(CLIENT_REQUEST_ID_KEY,
                            BtSmartService.this.currentRequest.clientRequestId);
                    msg.setData(data);
                    msg.sendToTarget();
                } else {
                    postResult(BtSmartService.this.currentRequest.handler,
                            BtSmartService.this.currentRequest.clientRequestId,
                            MSG_REQUEST_FAILED);
                }
                processNextRequest();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            BluetoothGattCharacteristic characteristic = descriptor
                    .getCharacteristic();
            // Ends a notification request. Failure reports MSG_REQUEST_FAILED and undoes the
            // registration made in onDescriptorRead, while success sends nothing to the client.
            // After any descriptor write, whatever type currentRequest has, the queue moves on.
            if (BtSmartService.this.currentRequest.type == RequestType.CHARACTERISTIC_NOTIFICATION) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    postResult(BtSmartService.this.currentRequest.handler,
                            BtSmartService.this.currentRequest.clientRequestId,
                            MSG_REQUEST_FAILED);
                    BtSmartService.this.notificationHandlers.unregister(
                            characteristic.getService().getUuid(),
                            characteristic.getUuid());
                }

            } else if (BtSmartService.this.currentRequest.type == RequestType.WRITE_DESCRIPTOR) {

            }
            processNextRequest();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // A null handler gets no result, but the queue still moves on, because
            // processNextRequest sits outside the handler check.
            if (BtSmartService.this.currentRequest.type == RequestType.READ_CHARACTERISTIC) {
                if (BtSmartService.this.currentRequest.handler != null) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Bundle data = new Bundle();
                        Message msg = Message.obtain(
                                BtSmartService.this.currentRequest.handler,
                                MSG_CHARACTERISTIC_READ_RESULT);
                        data.putByteArray(VALUE_KEY, characteristic.getValue());
                        data.putParcelable(SERVICE_UUID_KEY,
                                new ParcelUuid(characteristic.getService()
                                        .getUuid()));
                        data.putParcelable(CHARACTERISTIC_UUID_KEY,
                                new ParcelUuid(characteristic.getUuid()));
                        data.putInt(CLIENT_REQUEST_ID_KEY,
                                BtSmartService.this.currentRequest.clientRequestId);
                        msg.setData(data);
                        msg.sendToTarget();
                    } else {
                        postResult(BtSmartService.this.currentRequest.handler,
                                BtSmartService.this.currentRequest.clientRequestId,
                                MSG_REQUEST_FAILED);
                    }
                }
                processNextRequest();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // Success returns the written value under VALUE_KEY with MSG_CHARACTERISTIC_WRITTEN.
            // For a 45-byte sendData, three completions arrive, and each one starts the next
            // queued chunk.
            if (BtSmartService.this.currentRequest.type == RequestType.WRITE_CHARACTERISTIC) {
                if (BtSmartService.this.currentRequest.handler != null) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        Bundle data = new Bundle();
                        Message msg = Message.obtain(
                                BtSmartService.this.currentRequest.handler,
                                MSG_CHARACTERISTIC_WRITTEN);
                        data.putByteArray(VALUE_KEY, characteristic.getValue());
                        data.putParcelable(SERVICE_UUID_KEY,
                                new ParcelUuid(characteristic.getService()
                                        .getUuid()));
                        data.putParcelable(CHARACTERISTIC_UUID_KEY,
                                new ParcelUuid(characteristic.getUuid()));
                        data.putInt(CLIENT_REQUEST_ID_KEY,
                                BtSmartService.this.currentRequest.clientRequestId);
                        msg.setData(data);
                        msg.sendToTarget();
                    } else {
                        postResult(BtSmartService.this.currentRequest.handler,
                                BtSmartService.this.currentRequest.clientRequestId,
                                MSG_REQUEST_FAILED);
                    }
                }
                processNextRequest();
            }
        }
    };

    public void setCallbackHandler(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return BtSmartService.this.binder;
    }

    @Override
    public void onCreate() {
        // The adapter is looked up on first creation only and kept for the service's lifetime.
        if (BtSmartService.this.bluetoothAdapter == null) {
            BtSmartService.this.bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BtSmartService.this.bluetoothAdapter = BtSmartService.this.bluetoothManager
                    .getAdapter();
        }
    }

    @Override
    public void onDestroy() {
        // Frees the GATT client interface when the system destroys the service, for example after
        // its last client unbinds.
        if (BtSmartService.this.gatt != null) {
            BtSmartService.this.gatt.close();
        }
        super.onDestroy();
    }

    /**
     * autoConnect false makes one direct connection attempt to this device, and the outcome
     * arrives in onConnectionStateChange. device must not be null.
     */
    public void connect(BluetoothDevice device, Handler clientHandler) {
        this.clientHandler = clientHandler;
        BtSmartService.this.gatt = device.connectGatt(this, false,
                BtSmartService.this.gattCallback);
    }

    /**
     * close releases the client interface once the link is dropped. After close, the stack
     * delivers no further callbacks for this gatt, so its requests are dropped and the next
     * connection starts idle.
     */
    public synchronized void disconnect() {
        if (BtSmartService.this.gatt != null) {
            BtSmartService.this.gatt.disconnect();
            BtSmartService.this.gatt.close();
        }
        BtSmartService.this.currentRequest = null;
        BtSmartService.this.pendingRequests.clear();
    }

    /**
     * When the service is idle the request starts on the caller's thread while holding the lock;
     * otherwise it is queued with a null descriptor UUID. requestId comes back as
     * CLIENT_REQUEST_ID_KEY in any failure.
     */
    public synchronized void enableNotification(int requestId, UUID serviceId,
                                   UUID characteristicId, Handler clientHandler) {
        {
            if (BtSmartService.this.currentRequest == null) {
                startNotification(requestId, serviceId, characteristicId,
                        clientHandler);
            } else {
                BtSmartService.this.pendingRequests
                        .add(new BtSmartRequest(
                                RequestType.CHARACTERISTIC_NOTIFICATION,
                                requestId, serviceId, characteristicId, null,
                                clientHandler));
            }
        }
    }

    /**
     * The result is MSG_CHARACTERISTIC_READ_RESULT with VALUE_KEY, SERVICE_UUID_KEY,
     * CHARACTERISTIC_UUID_KEY and CLIENT_REQUEST_ID_KEY, or MSG_REQUEST_FAILED with the id only.
     */
    public synchronized void readCharacteristic(int clientRequestId, UUID serviceId,
                                   UUID characteristicId, Handler clientHandler) {
        if (BtSmartService.this.currentRequest == null) {
            startReadCharacteristic(clientRequestId, serviceId,
                    characteristicId, clientHandler);
        } else {
            BtSmartService.this.pendingRequests
                    .add(new BtSmartRequest(
                            RequestType.READ_CHARACTERISTIC,
                            clientRequestId, serviceId, characteristicId,
                            null, clientHandler));
        }
    }

    /**
     * The result is MSG_DESCRIPTOR_READ_RESULT, which also carries DESCRIPTOR_UUID_KEY, or
     * MSG_REQUEST_FAILED.
     */
    public synchronized void readDescriptor(int clientRequestId, UUID serviceId,
                               UUID characteristicId, UUID descriptorId, Handler clientHandler) {
        if (BtSmartService.this.currentRequest == null) {
            startReadDescriptor(clientRequestId, serviceId, characteristicId,
                    descriptorId, clientHandler);
        } else {
            BtSmartService.this.pendingRequests
                    .add(new BtSmartRequest(RequestType.READ_DESCRIPTOR,
                            clientRequestId, serviceId, characteristicId,
                            descriptorId, clientHandler));
        }
    }

    /**
     * The result is MSG_CHARACTERISTIC_WRITTEN or MSG_REQUEST_FAILED. The value travels inside the
     * queued request until its turn comes.
     */
    public synchronized void writeCharacteristic(int clientRequestId, UUID serviceId,
                                    UUID characteristicId, byte[] value, Handler clientHandler) {
        if (BtSmartService.this.currentRequest == null) {
            startWriteCharacteristic(clientRequestId, serviceId,
                    characteristicId, clientHandler, value);
        } else {
            BtSmartService.this.pendingRequests
                    .add(new BtSmartRequest(
                            RequestType.WRITE_CHARACTERISTIC,
                            clientRequestId, serviceId, characteristicId,
                            null, clientHandler, value));
        }
    }

    /**
     * Sends a bare message code for connection events; with a null handler nothing is sent.
     */
    private void postMessage(Handler clientHandler, int messageType) {
        if (clientHandler != null) {
            Message msg = Message.obtain(clientHandler, messageType);
            msg.sendToTarget();
        }
    }

    /**
     * A failure carries only the client request id, so clients tell requests apart by that id
     * alone.
     */
    private void postResult(Handler clientHandler, int requestId,
                            int messageType) {
        if (clientHandler != null) {
            Bundle data = new Bundle();
            Message msg = Message.obtain(clientHandler, messageType);
            data.putInt(CLIENT_REQUEST_ID_KEY, requestId);
            msg.setData(data);
            msg.sendToTarget();
        }

    }

    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    /**
     * Called after every finished or failed request. An empty queue sets currentRequest to null,
     * so the next public call starts at once; otherwise the head request starts and becomes
     * currentRequest. A start that fails at once calls back in here, and the reentrant lock allows
     * this. With a queue holding a read and a write whose service is missing, one call fails the
     * read, recurses, fails the write, recurses again and leaves the service idle.
     */
    private synchronized void processNextRequest() {
        if (BtSmartService.this.pendingRequests.isEmpty()) {
            BtSmartService.this.currentRequest = null;
        } else {
            BtSmartRequest request = BtSmartService.this.pendingRequests
                    .remove();
            switch (request.type) {
                case CHARACTERISTIC_NOTIFICATION:
                    startNotification(request.clientRequestId, request.serviceUuid,
                            request.characteristicUuid,
                            request.handler);
                    break;
                case READ_CHARACTERISTIC:
                    startReadCharacteristic(request.clientRequestId, request.serviceUuid,
                            request.characteristicUuid, request.handler);
                    break;
                case READ_DESCRIPTOR:
                    startReadDescriptor(request.clientRequestId, request.serviceUuid,
                            request.characteristicUuid, request.descriptorUuid,
                            request.handler);
                    break;
                case WRITE_CHARACTERISTIC:
                    startWriteCharacteristic(
                            request.clientRequestId, request.serviceUuid,
                            request.characteristicUuid, request.handler,
                            request.value);
                case WRITE_DESCRIPTOR:
                    break;
            }
        }
    }

    /**
     * The enable begins by reading the CCCD rather than writing it; the write follows in
     * onDescriptorRead. A missing descriptor or a refused read fails the request at once and moves
     * the queue on.
     */
    private void startNotification(int clientRequestId, UUID serviceId,
                                   UUID characteristicId, Handler clientHandler) {
        BtSmartService.this.currentRequest = new BtSmartRequest(
                RequestType.CHARACTERISTIC_NOTIFICATION, clientRequestId,
                serviceId, characteristicId, null, clientHandler);
        BluetoothGattService service = BtSmartService.this.gatt
                .getService(BtSmartService.this.currentRequest.serviceUuid);
        if (service != null) {
            BtSmartService.this.notifyCharacteristic = service
                    .getCharacteristic(characteristicId);
            if (BtSmartService.this.notifyCharacteristic != null) {
                BluetoothGattDescriptor clientConfig = BtSmartService.this.notifyCharacteristic
                        .getDescriptor(BtSmartUuid.CLIENT_CHARACTERISTIC_CONFIG.uuid);
                if (clientConfig == null
                        || !BtSmartService.this.gatt.readDescriptor(clientConfig)) {
                    postResult(clientHandler,
                            BtSmartService.this.currentRequest.clientRequestId,
                            MSG_REQUEST_FAILED);
                    processNextRequest();
                }

            } else {
                failCurrentRequest();
            }
        } else {
            failCurrentRequest();
        }
    }

    /**
     * connect must have run so that gatt is set, and services must be discovered; otherwise
     * getService finds nothing and the request fails.
     */
    private void startReadCharacteristic(int clientRequestId, UUID serviceId,
                                         UUID characteristicId, Handler clientHandler) {
        BtSmartService.this.currentRequest = new BtSmartRequest(
                RequestType.READ_CHARACTERISTIC, clientRequestId,
                serviceId, characteristicId, null, clientHandler);
        BluetoothGattService service = BtSmartService.this.gatt
                .getService(serviceId);
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service
                    .getCharacteristic(characteristicId);
            if (characteristic != null) {
                if (!BtSmartService.this.gatt.readCharacteristic(characteristic)) {
                    postResult(clientHandler,
                            BtSmartService.this.currentRequest.clientRequestId,
                            MSG_REQUEST_FAILED);
                    processNextRequest();
                }
            } else {
                failCurrentRequest();
            }
        } else {
            failCurrentRequest();
        }
    }

    private void startReadDescriptor(int clientRequestId, UUID serviceId,
                                     UUID characteristicId, UUID descriptorId, Handler clientHandler) {
        BtSmartService.this.currentRequest = new BtSmartRequest(
                RequestType.READ_DESCRIPTOR, clientRequestId,
                serviceId, characteristicId, descriptorId, clientHandler);
        BluetoothGattService service = BtSmartService.this.gatt
                .getService(serviceId);
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service
                    .getCharacteristic(characteristicId);
            if (characteristic != null) {
                BluetoothGattDescriptor descriptor = characteristic
                        .getDescriptor(descriptorId);
                if (descriptor != null) {
                    if (!BtSmartService.this.gatt.readDescriptor(descriptor)) {
                        postResult(clientHandler,
                                BtSmartService.this.currentRequest.clientRequestId,
                                MSG_REQUEST_FAILED);
                        processNextRequest();
                    }
                } else {
                    failCurrentRequest();
                }
            } else {
                failCurrentRequest();
            }
        } else {
            failCurrentRequest();
        }
    }

    /**
     * setValue must come before writeCharacteristic, because the write sends the value stored on
     * the characteristic.
     */
    private void startWriteCharacteristic(int clientRequestId, UUID serviceId,
                                          UUID characteristicId, Handler clientHandler, byte[] value) {
        BtSmartService.this.currentRequest = new BtSmartRequest(
                RequestType.WRITE_CHARACTERISTIC, clientRequestId,
                serviceId, characteristicId, null, clientHandler, value);
        BluetoothGattService service = BtSmartService.this.gatt
                .getService(serviceId);
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service
                    .getCharacteristic(characteristicId);
            if (characteristic != null) {
                characteristic.setValue(value);
                if (!BtSmartService.this.gatt.writeCharacteristic(characteristic)) {
                    postResult(clientHandler,
                            BtSmartService.this.currentRequest.clientRequestId,
                            MSG_REQUEST_FAILED);
                    processNextRequest();
                }
            } else {
                failCurrentRequest();
            }
        } else {
            failCurrentRequest();
        }
    }

    /**
     * Fails the request in flight when the device lacks its service, characteristic or
     * descriptor, and starts the next one, as a refused GATT call does.
     */
    private void failCurrentRequest() {
        postResult(BtSmartService.this.currentRequest.handler,
                BtSmartService.this.currentRequest.clientRequestId, MSG_REQUEST_FAILED);
        processNextRequest();
    }

    /**
     * Returns true only when local delivery was set and the CCCD write was accepted for sending;
     * its outcome arrives later in onDescriptorWrite. A characteristic with no CCCD returns false
     * even though local delivery was already switched on.
     */
    private boolean setNotificationEnabled(boolean enabled,
                                           BluetoothGattCharacteristic characteristic) {
        if (BtSmartService.this.gatt == null) {
            throw new NullPointerException("GATT client not started.");
        }

        if (BtSmartService.this.gatt.setCharacteristicNotification(characteristic,
                enabled)) {
            BluetoothGattDescriptor clientConfig = characteristic
                    .getDescriptor(BtSmartUuid.CLIENT_CHARACTERISTIC_CONFIG.uuid);
            if (clientConfig != null) {
                if (enabled) {
                    clientConfig
                            .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    clientConfig
                            .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                return BtSmartService.this.gatt.writeDescriptor(clientConfig);
            }
        }
        return false;
    }

/**
 * Called with each notification's raw bytes on the GATT callback thread, not the main thread.
 */
interface DataCallback{
    void onData(byte[] data);

}
/**
 * onBind returns this, so a client in the same process can reach the service object directly.
 */
public class LocalBinder extends Binder {
    public BtSmartService getService() {
        return BtSmartService.this;
    }
}

/**
 * Handles results of the service's own UART notification request, holding the service weakly. A
 * read result for the UART notify characteristic is shown as a toast of the text
 * BytesUtil.bytesToChars makes from the value; failures lead to no further action.
 */
private static class ServiceHandler extends Handler {

    private final WeakReference<BtSmartService> serviceRef;

    ServiceHandler(BtSmartService service) {
        this.serviceRef = new WeakReference<BtSmartService>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        BtSmartService service = this.serviceRef.get();
        if (service != null) {
            switch (msg.what) {

                case MSG_CHARACTERISTIC_READ_RESULT:
                    Bundle data = msg.getData();
                    UUID serviceId = ((ParcelUuid) data
                            .getParcelable(SERVICE_UUID_KEY))
                            .getUuid();
                    UUID characteristicId = ((ParcelUuid) data
                            .getParcelable(CHARACTERISTIC_UUID_KEY))
                            .getUuid();
                    if (serviceId.compareTo(BtSmartUuid.UART_SERVICE.getUuid()) == 0
                            && characteristicId.compareTo(BtSmartUuid.UART_NOTIFY.getUuid()) == 0) {
                        //收到数据
                        Toast.makeText(service, BytesUtil.bytesToChars(data.getByteArray(VALUE_KEY)), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case MSG_REQUEST_FAILED:
                    Bundle data2 = msg.getData();
                    int reqId = data2.getInt(CLIENT_REQUEST_ID_KEY);
            }
        }
    }
}
}
