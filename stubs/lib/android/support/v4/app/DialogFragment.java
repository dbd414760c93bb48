// Stand-in for the Android support library's DialogFragment, which no registry serves.
package android.support.v4.app;

/**
 * A platform dialog fragment (setCancelable, show, getDialog, dismiss are android.app's), that can
 * also be shown through an activity's support fragment manager.
 */
public class DialogFragment extends android.app.DialogFragment {

    /**
     * Here DialogFragment extends the platform class, while the support library's DialogFragment
     * is a support Fragment.
     */
    public void show(FragmentManager manager, String tag) {
        show(manager.manager, tag);
    }
}
