package com.solrera.oilcivil.format;

import android.content.Context;

/**
 * The detector's calibration data, kept in SharedPrefs; an empty string means none.
 */
public class AdjustCache {

    private static final String KEY = "adjust_cache";

    /**
     * Overwrites whatever was saved under this key before.
     */
    public static void save(Context ctx, String data) {
        SharedPrefs.put(ctx, KEY, data);
    }
}
