/*
 * Checks the firmware upgrade. FirmwareFileReader cuts a file into numbered frames of up to 128
 * data bytes, each closed by a little-endian CRC-16, and adds an end frame. FirmwareUpgrader sends
 * these frames one at a time. Replies posted on the EventBus under BleManager.RECEIVE_DATA_ACTION
 * move it on, make it resend, or make it give up. A Recorder keeps the callback events in order,
 * and each test compares the whole sequence.
 */
package com.solrera.oilcivil.firmware;

import android.app.Activity;
import android.os.Looper;

import com.solrera.oilcivil.ble.BleManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.simple.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes length bytes counting up from 0 and wrapping after 255, so a frame's data shows which
     * offset of the file it holds.
     */
    private File firmware(int length) throws Exception {
        File file = folder.newFile();
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static byte[] withCrc(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return withCrc(bytes);
    }

    /**
     * Appends the CRC-16 of the bytes, low byte first, which is how the frames and the valid
     * replies here end.
     */
    private static byte[] withCrc(byte[] bytes) {
        return ByteUtils.concat(bytes, ByteUtils.shortToBytesLe(Crc16Calculator.calculateCrc16(bytes)));
    }

    @Test
    public void fileIsCutIntoFramesWithCrcAndAnEndFrame() throws Exception {
        FirmwareFileReader reader = new FirmwareFileReader(firmware(300));
        reader.loadFrames();
        // 300 bytes give data frames of 128, 128 and 44 bytes, plus the end frame: four in all.
        assertEquals(4, reader.getFrameCount());

        byte[] first = reader.nextFrame();
        // A data frame holds a 4-byte head, the frame number, a field that stays 0x0080, the data
        // length, the data and the CRC: 4 + 2 + 2 + 2 + 128 + 2 = 140 bytes. The two-byte fields
        // are big-endian.
        assertEquals(4 + 2 + 2 + 2 + 128 + 2, first.length);
        assertArrayEquals(new byte[]{(byte) 0x81, 0x45, 0, 1, 0, 0, 0, (byte) 0x80, 0, (byte) 128},
                Arrays.copyOf(first, 10));
        reader.nextFrame();
        byte[] last = reader.nextFrame();
        // The third frame is number 2 and holds the 44 bytes left, 256..299.
        assertArrayEquals(new byte[]{0, 2, 0, (byte) 0x80, 0, 44, (byte) 256, (byte) 257}, Arrays.copyOfRange(last, 4, 12));
        // The last two bytes of the frame are the CRC of everything before them.
        assertArrayEquals(withCrc(Arrays.copyOf(last, last.length - 2)), last);
        assertArrayEquals(withCrc(0x81, 0x10, 0, 0, 0, 1, 2, 0, 1), reader.nextFrame());
        assertTrue(reader.isEnd());

        FirmwareFileReader empty = new FirmwareFileReader(firmware(0));
        empty.loadFrames();
        // An empty file still yields the end frame.
        assertEquals(1, empty.getFrameCount());
        // A CRC-16/MODBUS check value.
        assertEquals(0x4B37, (int) Crc16Calculator.calculateCrc16("123456789".getBytes()));
    }

    /** Records what the upgrade reports. */
    private static class Recorder implements FirmwareCallback {
        final List<String> events = new ArrayList<>();

        @Override
        public void onUpgradeStart() {
            events.add("start");
        }

        @Override
        public void onProgress(int index, int total) {
            events.add("progress " + index + "/" + total);
        }

        @Override
        public void onRetry(int index, int total, int retryCount) {
            events.add("retry " + index + " #" + retryCount);
        }

        @Override
        public void onRetryExhausted() {
            events.add("exhausted");
        }

        @Override
        public void onFinished() {
            events.add("finished");
        }
    }

    /**
     * Posts the bytes as a received reply, then runs the main looper's queued work so that it is
     * handled before the test goes on.
     */
    private static void reply(byte[] bytes) {
        EventBus.getDefault().post(bytes, BleManager.RECEIVE_DATA_ACTION);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An acknowledgement for the given frame number, closed by a valid CRC.
     */
    private static byte[] ack(int sequence) {
        return withCrc(0x81, 0x46, 0, 1, 0, sequence, 0);
    }

    @Test
    public void upgradeFollowsTheDetectorsAcknowledgements() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        FirmwareUpgrader upgrader = new FirmwareUpgrader(activity, firmware(200), recorder);
        upgrader.start();
        // 200 bytes give two data frames and the end frame, so progress counts to 3. ack(0) moves
        // the upgrade on to frame 1.
        reply(ack(0));
        // A reply with a bad CRC is dropped; a reply that is not a frame makes the frame go again.
        reply(new byte[]{(byte) 0x81, 0x46, 0, 1, 0, 1, 0, 0, 0});
        reply("$U#0".getBytes());
        reply(ack(1));
        // After ack(1) the end frame has gone out, and this reply to it leads to finished.
        reply(withCrc(0x81, 0x10, 0, 0));
        upgrader.stop();

        assertEquals(Arrays.asList("start", "progress 0/3", "progress 1/3", "retry 1 #1", "progress 2/3",
                "finished"), recorder.events);
    }

    @Test
    public void upgradeGivesUpAfterThreeResends() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        FirmwareUpgrader upgrader = new FirmwareUpgrader(activity, firmware(10), recorder);
        upgrader.start();
        // No answer within 3 s resends the frame, as a bad answer does.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        reply(new byte[0]);
        reply(new byte[]{1});
        reply(new byte[]{1});
        upgrader.stop();

        assertEquals(Arrays.asList("start", "progress 0/2", "retry 0 #1", "retry 0 #2", "retry 0 #3",
                "exhausted"), recorder.events);
    }

    @Test
    public void aReplyWithABadCrcLeavesTheFrameToItsTimeout() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        FirmwareUpgrader upgrader = new FirmwareUpgrader(activity, firmware(10), recorder);
        upgrader.start();
        // Has an acknowledgement's shape but a wrong CRC, so it neither moves the upgrade on nor
        // counts as a failure. Only the 3-second timeout resends.
        reply(new byte[]{(byte) 0x81, 0x46, 0, 1, 0, 0, 0, 0, 0});
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        upgrader.stop();

        assertEquals(Arrays.asList("start", "progress 0/2", "retry 0 #1"), recorder.events);
    }

    @Test
    public void aMissingFileFailsTheUpgrade() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        FirmwareUpgrader upgrader = new FirmwareUpgrader(activity, new File(folder.getRoot(), "missing.bin"), recorder);
        // The missing file fails before any frame goes out, so no start event comes, only
        // exhausted.
        upgrader.start();
        upgrader.stop();

        assertEquals(Arrays.asList("exhausted"), recorder.events);
    }
}
