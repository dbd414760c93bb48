/*
 * The detector stand-in: plays the oil detector "STD-01" on Robolectric's Bluetooth shadows, for
 * tests and for AppHost. place() puts it in reach of the app: it advertises "STD-01" to every LE
 * scan running on the adapter, binds BtSmartService as the host would, and serves the Nordic UART
 * service (write characteristic, notify characteristic with its 0x2902 descriptor) on each GATT
 * connection the app makes to it. Like a real stack it answers GATT calls later, on the main
 * looper, not inside the call.
 *
 * It takes the app's commands `$<letter>#<fields>#<xor>|` (a bad checksum is ignored) and the
 * firmware frames, and answers by notification from its own state:
 *   $S#          -> $S#<365>#<450>#<537>   each lamp 1 on, 0 off
 *   $B#          -> $B#<battery>           0 charging, 1..6 = 10..100 %
 *   $C#<n>#      -> $C                     lamp n (1 365, 2 450, 3 537) calibrated
 *   $L#<nm>#     -> $L#<nm>                that lamp on, the others off; 0 all off
 *   $F#          -> $F                     ageing done
 *   $V#          -> $V#<firmware id>#<version>
 *   $T#<type>#   -> after MEASURE_MS, $T#<result>#<share>#<tmp>#<hea> of the oil sample in it
 *                   (result 1..4 by its polar part: < 0.10, < 0.20, < 0.27, above; share 0..1 of
 *                   household oils it beats); no sample, no answer
 *   $U#<id>#<model>#<length># -> $U#0 ready for the frames, or a refusal: 1 battery at 10 %,
 *                   3 a length it cannot hold, 4 another model, 2 a firmware id other than its own
 *   frame 0x81 0x45 0 1 <seq> 0x0080 <len> <data> <crc16 LE> -> 0x81 0x46 0 1 0 <seq LE> <crc>
 *   end   0x81 0x10 ...                    -> 0x81 0x10 0 0 <crc>, and it runs the new firmware
 *                   (its version is read at offset 10464 of the frames taken)
 * A frame whose CRC is wrong, or one of the next dropFrames frames, is not taken and not answered.
 */
package detector;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;

import com.solrera.oilcivil.ble.BtSmartService;
import com.solrera.oilcivil.ble.BtSmartUuid;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Detector {
    public static final String NAME = "STD-01";
    public static final String ADDRESS = "C4:4F:33:60:66:01";
    public static final long MEASURE_MS = 2000;
    private static final int ADVERTISE_MS = 200;
    private static final int[] WAVES = {365, 450, 537};
    private static final int FLASH_SIZE = 64 * 1024;

    public final boolean[] lamps = new boolean[3];
    public final boolean[] calibrated = new boolean[3];
    public int battery = 5;
    public boolean aged;
    public String firmwareId = "STD6600";
    public String version = "1.2";
    public String model = "STD-01";
    /** The oil sample in it: polar part 0..1, share 0..1 it beats, temperature, heat; null when empty. */
    public float[] sample;
    /** The firmware frames taken in the running upgrade. */
    public final List<byte[]> frames = new ArrayList<>();
    /** How many of the coming firmware frames it fails to take, as if lost on the air. */
    public int dropFrames;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private int upgradeLength = -1;

    /** Switches the detector on near the phone of the given application. */
    public static Detector place(Application application) {
        Detector detector = new Detector();
        BtSmartService service = Robolectric.buildService(BtSmartService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, BtSmartService.class), service.onBind(null));
        shadowOf(detector.device).setName(NAME);
        shadowOf(detector.device).setGattConnectionInterceptor(detector::connecting);
        detector.handler.post(detector.advertise);
        return detector;
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (adapter.isEnabled()) {
                byte[] record = {2, 1, 6, 7, 9, 'S', 'T', 'D', '-', '0', '1'};
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    scan.onLeScan(device, -50, record);
                }
            }
            handler.postDelayed(this, ADVERTISE_MS);
        }
    };

    /** The app called connectGatt: the link comes up a moment later. */
    private void connecting(BluetoothGatt newGatt) {
        BluetoothGattService uart = new BluetoothGattService(BtSmartUuid.UART_SERVICE.getUuid(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(new BluetoothGattCharacteristic(BtSmartUuid.UART_WRITE_WITHOUT_RESPOSE.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic newNotify = new BluetoothGattCharacteristic(BtSmartUuid.UART_NOTIFY.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(BtSmartUuid.CLIENT_CHARACTERISTIC_CONFIG.getUuid(),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        config.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        newNotify.addDescriptor(config);
        uart.addCharacteristic(newNotify);
        shadowOf(newGatt).addDiscoverableService(uart);
        shadowOf(newGatt).allowCharacteristicNotification(newNotify);
        app = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(air);
        gatt = newGatt;
        notify = newNotify;
        input.reset();
        handler.post(() -> shadowOf(newGatt).notifyConnection(ADDRESS));
    }

    /** The link drops, as when the detector goes out of reach; it keeps advertising. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    /** Sends a notification on the UART notify characteristic, if the app enabled them. */
    public void notify(byte[] value) {
        BluetoothGatt link = gatt;
        BluetoothGattCharacteristic characteristic = notify;
        handler.post(() -> {
            byte[] config = characteristic.getDescriptor(BtSmartUuid.CLIENT_CHARACTERISTIC_CONFIG.getUuid()).getValue();
            if (shadowOf(link).isConnected() && Arrays.equals(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                characteristic.setValue(value);
                app.onCharacteristicChanged(link, characteristic);
            }
        });
    }

    /** Between the shadow GATT and the app: the detector's side of each operation, answered later. */
    private final BluetoothGattCallback air = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            handler.post(() -> app.onConnectionStateChange(g, status, state));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> app.onDescriptorRead(g, descriptor, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            handler.post(() -> app.onCharacteristicWrite(g, characteristic, status));
            take(value);
        }
    };

    /** Collects written bytes until a command (up to '|') or a whole frame is in. */
    private void take(byte[] chunk) {
        input.write(chunk, 0, chunk.length);
        byte[] in = input.toByteArray();
        int end = 0;
        if (in[0] == '$') {
            end = new String(in, StandardCharsets.ISO_8859_1).indexOf('|') + 1;
        } else if (in[0] == (byte) 0x81) {
            int size = in.length < 2 ? 0 : in[1] == 0x10 ? 11 : in.length < 10 ? 0 : 12 + ((in[8] & 0xFF) << 8 | in[9] & 0xFF);
            end = size > 0 && in.length >= size ? size : 0;
        } else {
            input.reset();
        }
        if (end > 0) {
            input.reset();
            input.write(in, end, in.length - end);
            if (in[0] == '$') {
                command(new String(in, 0, end));
            } else {
                frame(Arrays.copyOf(in, end));
            }
        }
    }

    private void command(String text) {
        int last = text.lastIndexOf('#') + 1;
        if (!String.format("%02X|", xor(text.substring(0, last).getBytes())).equals(text.substring(last))) {
            return;
        }
        String[] fields = text.substring(0, last).split("#");
        switch (fields[0]) {
            case "$S":
                send("$S#" + (lamps[0] ? 1 : 0) + "#" + (lamps[1] ? 1 : 0) + "#" + (lamps[2] ? 1 : 0));
                break;
            case "$B":
                send("$B#" + battery);
                break;
            case "$C":
                calibrated[Integer.parseInt(fields[1]) - 1] = true;
                send("$C");
                break;
            case "$L":
                int wave = Integer.parseInt(fields[1]);
                for (int i = 0; i < 3; i++) {
                    lamps[i] = WAVES[i] == wave;
                }
                send("$L#" + wave);
                break;
            case "$F":
                aged = true;
                send("$F");
                break;
            case "$V":
                send("$V#" + firmwareId + "#" + version);
                break;
            case "$T":
                float[] oil = sample;
                if (oil != null) {
                    int result = oil[0] < 0.1f ? 1 : oil[0] < 0.2f ? 2 : oil[0] < 0.27f ? 3 : 4;
                    handler.postDelayed(() -> send("$T#" + result + "#" + oil[1] + "#" + oil[2] + "#" + oil[3]), MEASURE_MS);
                }
                break;
            case "$U":
                int length = Integer.parseInt(fields[3]);
                int refusal = battery == 1 ? 1 : length <= 0 || length > FLASH_SIZE ? 3
                        : !fields[2].equals(model) ? 4 : !fields[1].equals(firmwareId) ? 2 : 0;
                upgradeLength = refusal == 0 ? length : -1;
                frames.clear();
                send("$U#" + refusal);
                break;
        }
    }

    private void frame(byte[] frame) {
        int crcAt = frame.length - 2;
        if (upgradeLength < 0 || crc(Arrays.copyOf(frame, crcAt)) != ((frame[crcAt] & 0xFF) | (frame[crcAt + 1] & 0xFF) << 8)) {
            return;
        }
        if (dropFrames > 0) {
            dropFrames--;
            return;
        }
        if (frame[1] == 0x10) {
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            for (byte[] taken : frames) {
                image.write(taken, 10, taken.length - 12);
            }
            if (image.size() == upgradeLength) {
                version = new String(image.toByteArray(), 10464, 10).trim();
                upgradeLength = -1;
                notify(withCrc(new byte[]{(byte) 0x81, 0x10, 0, 0}));
            }
            return;
        }
        int seq = (frame[4] & 0xFF) << 8 | frame[5] & 0xFF;
        if (seq == frames.size()) {
            frames.add(frame);
        }
        if (seq < frames.size()) {
            notify(withCrc(new byte[]{(byte) 0x81, 0x46, 0, 1, 0, (byte) seq, (byte) (seq >> 8)}));
        }
    }

    private void send(String reply) {
        notify(reply.getBytes());
    }

    private static int xor(byte[] bytes) {
        int x = 0;
        for (byte b : bytes) {
            x ^= b;
        }
        return x & 0xFF;
    }

    /** CRC-16/MODBUS. */
    private static int crc(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }

    private static byte[] withCrc(byte[] bytes) {
        int crc = crc(bytes);
        byte[] out = Arrays.copyOf(bytes, bytes.length + 2);
        out[bytes.length] = (byte) crc;
        out[bytes.length + 1] = (byte) (crc >> 8);
        return out;
    }
}
