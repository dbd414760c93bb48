/*
 * Robolectric tests of BtSmartService against the shadowed Bluetooth stack, plus a check of
 * CommandEncoder's checksum. Each GATT test builds the service, connects it to a device whose
 * offered services are added on the shadow gatt, and queues reads, writes or notification
 * requests. Every Message the service posts goes to a main-looper Handler that records it as
 * "what:value" or "what:request id", so results appear only after the main looper is idled.
 * Together the tests show that requests go out one at a time, that refused or impossible requests
 * are reported without stalling the queue, and that a new connection is not held up by the old
 * one.
 */
package com.solrera.oilcivil.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solrera.oilcivil.format.CommandEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BtSmartServiceTest {

    @Test
    public void commandsCarryTheirXorChecksum() {
        // '$' ^ 'S' ^ '#' = 0x54
        assertEquals("$S#54|", CommandEncoder.generateCommand("$S#"));
        // Every character is XORed together, including the trailing '#', and the result is
        // appended as two uppercase hex digits before '|'. Here 0x24 ^ 0x54 ^ 0x23 ^ 0x32 ^ 0x23 =
        // 0x42, giving "$T#2#42|".
        assertEquals("$T#2#" + String.format("%02X", '$' ^ 'T' ^ '#' ^ '2' ^ '#') + "|",
                CommandEncoder.generateCommand("$T#2#"));
    }

    @Test
    public void gattRequestsRunOneAtATimeInOrder() {
        BtSmartService service = Robolectric.buildService(BtSmartService.class).create().get();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        final List<String> results = new ArrayList<>();
        Handler client = recorder(results);
        service.connect(device, client);
        // The shadow keeps every gatt opened on the device; connect() has opened exactly one so
        // far.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService uart = new BluetoothGattService(BtSmartUuid.UART_SERVICE.getUuid(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(BtSmartUuid.UART_WRITE_WITHOUT_RESPOSE.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(uart);
        // The stack answers each write later; hold the answers back to release them one by one.
        final BluetoothGattCallback serviceCallback = shadowOf(gatt).getGattCallback();
        final List<Runnable> answers = new ArrayList<>();
        // This callback replaces the service's callback before discoverServices(), so the service
        // does not see discovery. Write answers are captured as Runnables that forward to the
        // service's callback later.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
                answers.add(() -> serviceCallback.onCharacteristicWrite(g, c, status));
            }
        });
        gatt.discoverServices();

        for (String chunk : new String[]{"one", "two", "three"}) {
            service.writeCharacteristic(BtSmartService.WRITE_REQUEST, BtSmartUuid.UART_SERVICE.getUuid(),
                    BtSmartUuid.UART_WRITE_WITHOUT_RESPOSE.getUuid(), chunk.getBytes(), client);
        }
        List<String> written = new ArrayList<>();
        // Each round reads what was just written, then requires exactly one held answer. That
        // proves the service has not sent the next chunk before the previous write was answered.
        // Running the answer releases the next write, and the loop ends once no write is waiting.
        while (!answers.isEmpty()) {
            written.add(new String(shadowOf(gatt).getLatestWrittenBytes()));
            assertEquals(1, answers.size());
            answers.remove(0).run();
        }
        // The client Handler runs on the main looper, so the recorded results only arrive here.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[one, two, three]", written.toString());
        // Each answered write comes back under what 11 carrying its bytes, in request order.
        assertEquals("[11:one, 11:two, 11:three]", results.toString());

        // A write the stack refuses is reported as failed, and the queue goes on.
        shadowOf(gatt).setWriteCharacteristicResult(1);
        // With the shadow returning a non-zero write result, request 7 is refused at once and must
        // be reported under its own id.
        service.writeCharacteristic(7, BtSmartUuid.UART_SERVICE.getUuid(),
                BtSmartUuid.UART_WRITE_WITHOUT_RESPOSE.getUuid(), "four".getBytes(), client);
        shadowOf(gatt).setWriteCharacteristicResult(0);
        service.writeCharacteristic(BtSmartService.WRITE_REQUEST, BtSmartUuid.UART_SERVICE.getUuid(),
                BtSmartUuid.UART_WRITE_WITHOUT_RESPOSE.getUuid(), "five".getBytes(), client);
        // "five" is on the wire straight after the call, with no looper run, so the refused
        // request left nothing pending.
        assertEquals("five", new String(shadowOf(gatt).getLatestWrittenBytes()));
        shadowOf(Looper.getMainLooper()).idle();
        // Index 3 is the first message after the three write results above.
        assertEquals("5:7", results.get(3));
    }

    /** Records each message the service sends: what, then the value or else the request id. */
    private static Handler recorder(List<String> results) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                byte[] value = msg.getData().getByteArray(BtSmartService.VALUE_KEY);
                // When no value is attached, Bundle.getInt gives 0 for a missing id, which is what
                // the service's own message shows in the next test.
                results.add(msg.what + ":" + (value == null ? msg.getData().getInt(BtSmartService.CLIENT_REQUEST_ID_KEY) : new String(value)));
            }
        };
    }

    /** Connects to a device offering the service; its discovery is not reported to the service. */
    private static BluetoothGatt connect(BtSmartService service, BluetoothDevice device, Handler client,
                                         BluetoothGattService offered) {
        service.connect(device, client);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // After a reconnect the device holds several gatts; the newest is the one the service is
        // using.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattCallback serviceCallback = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).addDiscoverableService(offered);
        // An empty callback swallows onServicesDiscovered, and the service's callback is put back
        // afterwards so later answers reach it.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
        });
        gatt.discoverServices();
        shadowOf(gatt).setGattCallback(serviceCallback);
        return gatt;
    }

    @Test
    public void requestsForWhatTheDeviceLacksFailAndTheQueueGoesOn() {
        BtSmartService service = Robolectric.buildService(BtSmartService.class).create().get();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:56");
        List<String> results = new ArrayList<>();
        Handler client = recorder(results);
        service.connect(device, client);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The device offers one service that is not the UART service, so every request for UART
        // characteristics has nothing to act on.
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY));
        // A device without the UART service: the service's own notification setup fails.
        gatt.discoverServices();

        UUID uart = BtSmartUuid.UART_SERVICE.getUuid();
        UUID notify = BtSmartUuid.UART_NOTIFY.getUuid();
        service.enableNotification(1, uart, notify, client);
        service.readCharacteristic(2, uart, notify, client);
        service.readDescriptor(3, uart, notify, BtSmartUuid.CLIENT_CHARACTERISTIC_CONFIG.getUuid(), client);
        service.writeCharacteristic(4, uart, BtSmartUuid.UART_WRITE_WITHOUT_RESPOSE.getUuid(), "one".getBytes(), client);
        shadowOf(Looper.getMainLooper()).idle();

        // The leading "2:0" comes from the service's own notification setup after discovery. Then
        // each of the four requests fails under what 5 with its id, in order, so one failure does
        // not block the next.
        assertEquals("[2:0, 5:1, 5:2, 5:3, 5:4]", results.toString());
    }

    @Test
    public void refusedNotificationFailsAndADescriptorReadGivesTheDescriptorsValue() {
        BtSmartService service = Robolectric.buildService(BtSmartService.class).create().get();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:57");
        List<String> results = new ArrayList<>();
        Handler client = recorder(results);
        BluetoothGattService uart = new BluetoothGattService(BtSmartUuid.UART_SERVICE.getUuid(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BtSmartUuid.UART_NOTIFY.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.setValue("data");
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(BtSmartUuid.CLIENT_CHARACTERISTIC_CONFIG.getUuid(),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        // A descriptor read reports the descriptor's stored bytes, so "config" must come back
        // rather than the characteristic's "data".
        config.setValue("config".getBytes());
        notify.addDescriptor(config);
        uart.addCharacteristic(notify);
        // The stack refuses to enable notifications on the characteristic (it was not allowed).
        connect(service, device, client, uart);

        service.enableNotification(1, uart.getUuid(), notify.getUuid(), client);
        service.readDescriptor(2, uart.getUuid(), notify.getUuid(), config.getUuid(), client);
        shadowOf(Looper.getMainLooper()).idle();

        // Request 2 is answered after request 1 fails, so the refused notification did not stall
        // the queue.
        assertEquals("[5:1, 10:config]", results.toString());
    }

    @Test
    public void aNewConnectionDoesNotWaitForTheRequestsOfTheOldOne() {
        BtSmartService service = Robolectric.buildService(BtSmartService.class).create().get();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:58");
        Handler client = recorder(new ArrayList<>());
        BluetoothGattService uart = new BluetoothGattService(BtSmartUuid.UART_SERVICE.getUuid(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(BtSmartUuid.UART_WRITE_WITHOUT_RESPOSE.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGatt first = connect(service, device, client, uart);
        // The link drops before the stack answers the write.
        shadowOf(first).setGattCallback(new BluetoothGattCallback() {
        });
        service.writeCharacteristic(1, uart.getUuid(), BtSmartUuid.UART_WRITE_WITHOUT_RESPOSE.getUuid(), "one".getBytes(), client);
        service.disconnect();

        BluetoothGatt second = connect(service, device, client, uart);
        service.writeCharacteristic(2, uart.getUuid(), BtSmartUuid.UART_WRITE_WITHOUT_RESPOSE.getUuid(), "two".getBytes(), client);
        // This is checked right after the call, with no looper run, so "two" cannot have waited
        // for the first link's unanswered write.
        assertArrayEquals("two".getBytes(), shadowOf(second).getLatestWrittenBytes());
    }
}
