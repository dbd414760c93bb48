package com.solrera.oilcivil.format;

/**
 * Helpers for the detector's ASCII protocol.
 */
public class BytesUtil {

    /**
     * XOR of every byte of the command text, as two upper-case hex digits.
     */
    public static String xorChecksum(String text) {
        int xor = 0;
        for (byte b : text.getBytes()) {
            xor ^= b;
        }
        // & 0xFF drops sign extension from negative bytes. Example: "AB" gives 0x41 ^ 0x42 = 0x03,
        // so "03".
        return String.format("%02X", xor & 0xFF);
    }

    /**
     * The bytes read as ASCII characters, one char a byte.
     */
    public static String bytesToChars(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            // & 0xFF turns bytes above 0x7F into chars 128–255 instead of negative values.
            sb.append((char) (b & 0xFF));
        }
        return sb.toString();
    }
}
