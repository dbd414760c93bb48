package com.solrera.oilcivil.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrera.oilcivil.http.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import detector.Detector;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: starts the activity that the manifest names as launcher, as a phone's launcher
 * would, and prints which activity shows and the texts on its screen. Run by the README's start
 * command; it starts the API server replacement (stubs/server) first, at oilcivil.api.base, and
 * puts the detector stand-in (stubs/detector) in reach.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        // Getting the server first makes sure it is up before any activity sends a request.
        System.out.println("API server replacement: " + TestServer.get().base());
        // The phone's Bluetooth is on, its user allows the app Bluetooth and location, and the
        // detector stand-in (stubs/detector) is switched on nearby, for the home screen to find.
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        Detector.place(application);
        System.out.println("Detector stand-in: " + Detector.NAME + " at " + Detector.ADDRESS);
        Activity activity = launch();
        System.out.println("Showing: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
    }

    /** Creates, starts and resumes the launcher activity of the manifest. */
    public static Activity launch() throws Exception {
        // setPackage limits resolution to this app, so only its own launcher activity can match.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // The class is read from the manifest, not named in code; asSubclass fails at once if it
        // is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() creates, starts, resumes and shows the activity, so its screen is laid out
        // before its texts are read.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so nothing below it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets; with neither text nor hint the view is
            // skipped.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
