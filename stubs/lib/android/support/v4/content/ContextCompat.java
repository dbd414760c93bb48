// Stand-in for the Android support library's ContextCompat, which no registry serves.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * Context helpers, answered by the platform.
 */
public class ContextCompat {

    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static int getColor(Context context, int id) {
        // Calls the API 23 method directly, while the support class falls back to
        // getResources().getColor on older releases.
        return context.getColor(id);
    }
}
