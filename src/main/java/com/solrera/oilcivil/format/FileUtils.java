/*
 * Deletes cached files and measures a folder's size, recursively, as readable text.
 */
package com.solrera.oilcivil.format;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

public class FileUtils {

    public static void clearExternalCache(Context ctx) {
        File cacheDir = ctx.getExternalCacheDir();
        // Removes only the direct entries of the external cache directory; File.delete leaves
        // non-empty subdirectories in place.
        FileUtils.deleteFilesIn(cacheDir);
    }

    public static void deleteFilesIn(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static String getFormattedSize(File dir) throws Exception {
        return formatSize(getFolderSize(dir));
    }

    /**
     * 取得文件夹大小
     */
    public static long getFolderSize(File f) throws Exception {
        // Sums file lengths, recursing into subdirectories.
        long size = 0;
        try {
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFolderSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Steps up by 1024 until the value is below 1 in the next unit. For example, 1536 becomes 1.5
     * KB, shown as "1.50KB". Below 1024 bytes, the raw double is printed, such as "512.0B".
     */
    public static String formatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Double.toString keeps the decimal shown rather than the binary expansion, before
            // rounding half-up to 2 places.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }
}
