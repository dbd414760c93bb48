// Stand-in for the Android support library's GravityCompat, which no registry serves.
package android.support.v4.view;

import android.view.Gravity;

/**
 * Relative gravity: END is the right side in left-to-right layouts.
 */
public class GravityCompat {
    public static final int END = Gravity.END;
}
