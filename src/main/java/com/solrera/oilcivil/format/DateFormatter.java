/*
 * Converts between second-based Unix timestamps held as strings and formatted date text, and gives
 * the current time as text.
 */
package com.solrera.oilcivil.format;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    /*

    SimpleDateFormat.parse.getTime() 返回的是一个毫秒级的数值。

     */

    public static String formatTimestamp(String timestamp, String format) {
        // Null, empty, or the literal text "null" all yield an empty string instead of an
        // exception.
        if (timestamp == null || "".equals(timestamp) || "null".equals(timestamp)) {
            return "";
        }
        if (format == null || "".equals(format)) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        // Appending "000" turns seconds into milliseconds; for example "1700000000" becomes
        // 1700000000000. Non-numeric input throws NumberFormatException.
        return new SimpleDateFormat(format).format(new Date(Long.valueOf(timestamp + "000")));
    }

    public static String parseToTimestamp(String date, String format) {
        String ts;
        try {
            // parse gives milliseconds; dividing by 1000 gives seconds. Any parse error yields "".
            ts = String.valueOf(new SimpleDateFormat(format).parse(date).getTime()/1000);
        } catch (Exception e) {
            e.printStackTrace();
            ts = "";
        }
        return ts;
    }

    public static String formatMillis(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date(millis));
    }

    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

}
