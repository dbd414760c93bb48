// Stand-in for the Android support library's Fragment, which no registry serves.
package android.support.v4.app;

/**
 * A platform fragment. What the app calls on it (getActivity, getContext, getResources,
 * getFragmentManager, getString, isAdded, getTag, setArguments, onDestroyView, startActivity) is
 * android.app.Fragment's own; getFragmentManager() there is the platform manager, which
 * DialogFragment's inherited show takes as it is.
 */
public class Fragment extends android.app.Fragment {
}
