/*
 * Sends a firmware image to a device over BLE one frame at a time, waiting for a reply before
 * moving on. start sends the first frame, and each reply arrives through EventBus in receiveData.
 * receiveData either sends the frame after the acknowledged one or resends the current frame. A
 * 3-second timeout also triggers a resend, and after three resends of one frame onRetryExhausted
 * is called. The constructor registers with EventBus, so stop is needed to unregister and cancel
 * the timeout.
 */
package com.solrera.oilcivil.firmware;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.solrera.oilcivil.ble.BleManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FirmwareUpgrader {

    private FirmwareFileReader reader;
    private int retryCount = 0;
    private Activity activity;
    private FirmwareCallback callback;
    private Handler timeoutHandler;
    private boolean finished;
    private Runnable timeoutRunnable;

    public FirmwareUpgrader(Activity activity, File file, FirmwareCallback callback) {
        EventBus.getDefault().register(this);
        this.activity = activity;
        this.callback = callback;
        openFile(file);
    }

    public void openFile(File file) {
        try {
            reader = new FirmwareFileReader(file);
            reader.loadFrames();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * This restarts from frame 0. If the file did not load, the upgrade fails at once through
     * onRetryExhausted.
     */
    public void start() {
        if (reader == null) {
            callback.onRetryExhausted();
            return;
        }
        callback.onUpgradeStart();
        reader.reset();
        finished = false;
        sendNextFrame();
    }

    private void sendNextFrame() {
        retryCount = 0;
        // Progress is reported with the index of the frame about to be sent, before nextFrame
        // advances it.
        callback.onProgress(reader.getFrameIndex(), reader.getFrameCount());
        sendData(reader.nextFrame());
    }

    private void retry() {
        // Each frame gets its first send plus at most three resends; sendNextFrame sets the
        // counter back to zero.
        if (retryCount >= 3) {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
            }
            callback.onRetryExhausted();
            return;
        }
        retryCount++;
        // nextFrame has already advanced the index, so the frame being resent is the index minus
        // one.
        callback.onRetry(reader.getFrameIndex() - 1, reader.getFrameCount(), retryCount);
        sendData(reader.getCurrentFrame());
    }

    public void sendData(byte[] data) {
        // 按 20 字节分包发送
        for (int i = 0; i < data.length; i += 20) {
            byte[] fragment = Arrays.copyOfRange(data, i, i + 20 < data.length ? i + 20 : data.length);
            Log.d("firm", "command");
            BleManager.getInstance(activity).sendData(fragment);
        }
        startTimeout();
    }

    @Subscriber(tag = BleManager.RECEIVE_DATA_ACTION)
    private void receiveData(byte[] bytes) {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        // A reply that is empty or does not start with 0x81 causes the current frame to be resent
        // at once.
        if (bytes == null || bytes.length == 0 || bytes[0] != (byte) 0x81) {
            if (!finished) {
                retry();
            }
            return;
        }

        if (!verifyChecksum(bytes)) {
            // A corrupted reply is dropped, and the frame's timeout runs again.
            if (!finished) {
                startTimeout();
            }
            return;
        }

        // A second byte of 0x10 acknowledges the end frame. Otherwise bytes 5 and 6 hold the
        // acknowledged frame number, low byte first, and the frame after it is sent next.
        if (bytes[1] == 0x10) {
            finished = true;
            callback.onFinished();
        } else {
            if (bytes.length < 7) {
                return;
            }
            int frameIndex = ByteUtils.bytesToShortLe(Arrays.copyOfRange(bytes, 5, 7), 0) + 1;
            reader.setFrameIndex(frameIndex);
            sendNextFrame();
        }
    }

    private boolean verifyChecksum(byte[] data) {
        if (data.length < 3) {
            return false;
        }
        byte[] crcHex = Arrays.copyOfRange(data, data.length - 2, data.length);
        // The last two bytes are the CRC over every byte before them, low byte first.
        int calculated = Crc16Calculator.calculateCrc16(Arrays.copyOf(data, data.length - 2));
        int crcCode = ByteUtils.bytesToShortLe(crcHex, 0);
        return calculated == crcCode;
    }

    private void dumpBytes(byte[] data) {
        StringBuffer buffer = new StringBuffer();
        for (byte b : data) {
            buffer.append(ByteUtils.byteToHex(b).append(" "));
        }
    }

    public void startTimeout() {
        if (timeoutRunnable == null) {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            retry();
                        }
                    });
                }
            };
        }
        if (timeoutHandler == null) {
            // Created on the thread that first starts a timeout, and it uses that thread's Looper.
            timeoutHandler = new Handler();
        }
        // Each send posts a new 3-second timeout, and receiveData removes the pending one before
        // it handles a reply.
        timeoutHandler.postDelayed(timeoutRunnable, 3000);
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
    }
}
