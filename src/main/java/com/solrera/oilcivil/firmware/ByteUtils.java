/*
 * Byte-array helpers for building and reading firmware frames: joining arrays, big- and
 * little-endian integer packing, a byte sum and hex text.
 */
package com.solrera.oilcivil.firmware;

import java.util.Arrays;

public class ByteUtils {
    /**
     * 数据求和并将结果转换为byte型数组
     *
     * @param bs
     *            byte型数组
     * @param size
     *            结果byte型数组长度
     * @return byte型数组
     */
    public static byte[] sumBytes(byte[] bs, int size) {
        // Sums the bytes as unsigned values and writes the sum big-endian into size bytes,
        // dropping any higher bytes. For example, {0xFF, 0x02} sums to 257 = 0x0101, which gives
        // {0x01, 0x01} for size 2 and {0x01} for size 1.
        byte[] re = new byte[size];
        long sum = 0l;
        for (byte b : bs) {
            sum = sum + (b >= 0 ? b : b + 256l);
        }
        for (int i = 0; i < size; i++) {
            re[re.length - i - 1] = (byte) ((sum >> i * 8) & 0xff);
        }
        return re;
    }

    public static byte[] concat(byte[] first, byte[]... rest) {
        int totalLength = first.length;
        for (byte[] array : rest) {
            totalLength += array.length;
        }
        // copyOf pads the first array with zeros to the full length, and the others are then
        // copied in after it in argument order.
        byte[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (byte[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) ((value >> 24) & 0xFF);
        src[1] = (byte) ((value >> 16) & 0xFF);
        src[2] = (byte) ((value >> 8) & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }

    public static int bytesToInt(byte[] src, int i) {
        return (src[i] & 0xFF) << 24
                | (src[i + 1] & 0xFF) << 16
                | (src[i + 2] & 0xFF) << 8
                | src[i + 3] & 0xFF;
    }

    /**
     * Little-endian, so 0x1234 becomes {0x34, 0x12}; only the low 16 bits of value are kept.
     */
    public static byte[] shortToBytesLe(int value) {
        byte[] src = new byte[2];
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[0] = (byte) (value & 0xFF);
        return src;
    }

    public static byte[] shortToBytes(int value) {
        byte[] src = new byte[2];
        src[0] = (byte) ((value >> 8) & 0xFF);
        src[1] = (byte) (value & 0xFF);
        return src;
    }

    /**
     * Reads the pair at i and i+1 high byte first, as an unsigned value from 0 to 65535.
     */
    public static int bytesToShort(byte[] src, int i) {
        return (src[i + 0] & 0xFF) << 8
                | src[i + 1] & 0xFF;
    }

    public static int bytesToShortLe(byte[] src, int i) {
        return (src[i + 1] & 0xFF) << 8
                | src[i + 0] & 0xFF;
    }

    public static StringBuffer byteToHex(byte b) {
        return intToHex(b & 0xFF);
    }

    public static StringBuffer intToHex(int value) {
        StringBuffer stringBuffer = new StringBuffer();
        //先判断是不是一位
        if (value < 0x10) {
            stringBuffer.append("0");
        }
        stringBuffer.append(Integer.toHexString(value)).append(" ");
        return stringBuffer;
    }
}
