/*
 * Returns the MD5 digest of a string as 32 uppercase hex characters.
 */
package com.solrera.oilcivil.format;

import java.security.MessageDigest;

public class Md5Hasher {

    public static String md5(String string) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest
                    (string.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // The mask drops the sign extension from the byte-to-int widening, so a byte of -1
            // gives "FF".
            hex.append(hexDigits[(b >>> 4) & 0xF]);
            hex.append(hexDigits[b & 0xF]);
        }
        return hex.toString();
    }

}
