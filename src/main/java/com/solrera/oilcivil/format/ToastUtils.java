/*
 * Shows messages through a single shared Toast, so a new message replaces the current one instead
 * of queueing behind it.
 */
package com.solrera.oilcivil.format;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Toast toast;

    private ToastUtils() {
    }

    public static void show(Context context, String msg, int duration) {
        if (toast == null) {
            // The context and duration are taken only on the first call; later calls change only
            // the text.
            toast = Toast.makeText(context, msg, duration);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

}
