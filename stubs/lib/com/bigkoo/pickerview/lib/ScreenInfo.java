// Stand-in for the pickerview library's ScreenInfo, which no registry serves.
package com.bigkoo.pickerview.lib;

import android.app.Activity;

/**
 * The size of the activity's display in pixels.
 */
public class ScreenInfo {
    private final Activity activity;

    public ScreenInfo(Activity activity) {
        this.activity = activity;
    }

    public int getHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
