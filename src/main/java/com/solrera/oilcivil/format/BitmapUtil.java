package com.solrera.oilcivil.format;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * Re-encodes the bitmap as JPEG, lowering the quality in steps of 10 (down to 10) until it
     * takes at most maxKb kilobytes, and returns the decoded result.
     */
    public static Bitmap compressToSize(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Integer division rounds down: 1500 bytes count as 1 KB. At most ten encodes (100 down to
        // 10), and the last result is returned even if still too big.
        while (out.size() / 1024 > maxKb && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] data = out.toByteArray();
        // The result keeps the original dimensions; only the encoding quality drops.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
