// Stand-in for the Android support library's ActivityCompat, which no registry serves.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

/**
 * Activity helpers; the answer to a permission request arrives in the activity's
 * onRequestPermissionsResult.
 */
public class ActivityCompat extends ContextCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Needs API 23. The support class answers older releases itself.
        activity.requestPermissions(permissions, requestCode);
    }
}
