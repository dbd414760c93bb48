// Stand-in for the Android support library's FragmentActivity, which no registry serves.
package android.support.v4.app;

import android.app.Activity;

/**
 * A platform activity whose support fragment manager wraps its platform one.
 */
public class FragmentActivity extends Activity {
    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            // The support library keeps a separate fragment manager of its own, but this one wraps
            // the platform manager.
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
