/*
 * Turns a firmware file into a list of numbered frames and hands them out one at a time.
 * loadFrames must run first: it reads the file in 128-byte chunks, wraps each chunk in a frame and
 * then appends a fixed end frame. After that, nextFrame returns the frames in order, and
 * setFrameIndex or reset moves the position for a jump or a restart.
 */
package com.solrera.oilcivil.firmware;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FirmwareFileReader {

    private FileInputStream inputStream;
    private List<byte[]> frames;
    private byte[] currentFrame;
    private int frameIndex = 0;

    private static final byte HEADER_MARK_1 = (byte) 0x81;
    private static final byte HEADER_MARK_2 = 0x45;
    private static final byte[] HEADER_VERSION = {0, 1};

    public FirmwareFileReader(File file) throws FileNotFoundException {
        inputStream = new FileInputStream(file);
        frames = new ArrayList<>();
    }

    public void loadFrames() {
        try {
            // Thread.interrupted also clears the interrupt flag. The end frame is added even if
            // reading stopped early.
            while (inputStream.available() > 0 && !Thread.interrupted()) {
                frames.add(readFrame());
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        frames.add(buildEndFrame());
    }

    public byte[] nextFrame() {
        currentFrame = frames.get(frameIndex);
        frameIndex++;
        return currentFrame;
    }

    public byte[] getCurrentFrame() {
        return currentFrame;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    /**
     * Becomes true once nextFrame has returned the last frame, which is the end frame.
     */
    public boolean isEnd() {
        return frames.size() <= frameIndex;
    }

    // 帧格式: 头(4) + 序号(2) + 0x0080 + 数据长度(2) + 数据 + CRC16(低字节在前)
    private byte[] readFrame() {
        byte[] frameHeader = {HEADER_MARK_1, HEADER_MARK_2, HEADER_VERSION[0], HEADER_VERSION[1]};
        byte[] buffer = new byte[128];
        int count = 0;
        try {
            count = inputStream.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        buffer = Arrays.copyOf(buffer, count);
        // The sequence number is the count of frames already read, so numbering starts at 0. A
        // full chunk makes 4+2+2+2+128 = 138 bytes before the two CRC bytes are added.
        byte[] frame = ByteUtils.concat(frameHeader, ByteUtils.shortToBytes(frames.size()), new byte[]{0, (byte) 0x80}, ByteUtils.shortToBytes(count), buffer);
        int crc = Crc16Calculator.calculateCrc16(frame);
        return ByteUtils.concat(frame, ByteUtils.shortToBytesLe(crc));
    }

    private byte[] buildEndFrame() {
        byte[] frameHeader = {HEADER_MARK_1, 0x10, 0, 0, 0, 1, 2, 0, 1};
        int crc = Crc16Calculator.calculateCrc16(frameHeader);
        return ByteUtils.concat(frameHeader, ByteUtils.shortToBytesLe(crc));
    }

    public void setFrameIndex(int frameIndex) {
        // Positions at or past the frame count are ignored, and the index stays where it was.
        if (frameIndex < getFrameCount()) {
            this.frameIndex = frameIndex;
        }
    }

    public void reset() {
        this.frameIndex = 0;
    }
}
