package com.solrera.oilcivil.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BtSmartServiceTest {

    @Test
    public void commandsCarryTheirXorChecksum() {
        // '$' ^ 'S' ^ '#' = 0x54
        assertEquals("$S#54|", CommandEncoder.generateCommand("$S#"));
        assertEquals("$T#2#" + String.format("%02X", '$' ^ 'T' ^ '#' ^ '2' ^ '#') + "|",
                CommandEncoder.generateCommand("$T#2#"));
    }

    @Test
    public void gattRequestsRunOneAtATimeInOrder() {
        BtSmartService service = Robolectric.buildService(BtSmartService.class).create().get();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        final List<String> results = new ArrayList<>();
        Handler client = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                byte[] value = msg.getData().getByteArray(BtSmartService.VALUE_KEY);
                results.add(msg.what + ":" + (value == null ? msg.getData().getInt(BtSmartService.CLIENT_REQUEST_ID_KEY) : new String(value)));
            }
        };
        service.connect(device, client);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService uart = new BluetoothGattService(BtSmartUuid.UART_SERVICE.getUuid(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(BtSmartUuid.UART_WRITE_WITHOUT_RESPOSE.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(uart);
        // The stack answers each write later; hold the answers back to release them one by one.
        final BluetoothGattCallback serviceCallback = shadowOf(gatt).getGattCallback();
        final List<Runnable> answers = new ArrayList<>();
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
        while (!answers.isEmpty()) {
            written.add(new String(shadowOf(gatt).getLatestWrittenBytes()));
            assertEquals(1, answers.size());
            answers.remove(0).run();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[one, two, three]", written.toString());
        assertEquals("[11:one, 11:two, 11:three]", results.toString());

        // A write the stack refuses is reported as failed, and the queue goes on.
        shadowOf(gatt).setWriteCharacteristicResult(1);
        service.writeCharacteristic(7, BtSmartUuid.UART_SERVICE.getUuid(),
                BtSmartUuid.UART_WRITE_WITHOUT_RESPOSE.getUuid(), "four".getBytes(), client);
        shadowOf(gatt).setWriteCharacteristicResult(0);
        service.writeCharacteristic(BtSmartService.WRITE_REQUEST, BtSmartUuid.UART_SERVICE.getUuid(),
                BtSmartUuid.UART_WRITE_WITHOUT_RESPOSE.getUuid(), "five".getBytes(), client);
        assertEquals("five", new String(shadowOf(gatt).getLatestWrittenBytes()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5:7", results.get(3));
    }
}
