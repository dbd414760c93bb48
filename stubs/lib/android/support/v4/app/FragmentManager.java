// Stand-in for the Android support library's FragmentManager, which no registry serves.
package android.support.v4.app;

/**
 * Wraps the activity's platform fragment manager.
 */
public class FragmentManager {
    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
