/*
 * Computes the 16-bit CRC that seals firmware frames and checks replies. It starts from 0xFFFF,
 * uses the reflected polynomial 0xA001 and applies no final XOR, so an empty array gives 0xFFFF.
 */
package com.solrera.oilcivil.firmware;

import java.math.BigInteger;

public class Crc16Calculator {
    public static Integer calculateCrc16(byte[] bytes) {
        int crc = 0xffff;
        for (int i = 0; i < bytes.length; i++) {
            crc ^= bytes[i] & 0xff;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x01) != 0) {
                    crc = (crc >> 1) ^ 0xa001;
                } else {
                    crc >>= 1;
                }
            }
        }
        return crc;
    }

    private float parseHexFloat(String hexFloat) {
        BigInteger temp = new BigInteger(hexFloat, 16);
        return Float.intBitsToFloat(temp.intValue());
    }

    private String floatToHex(float f) {
        return Integer.toHexString(Float.floatToIntBits(f));
    }
}
