package com.solrera.oilcivil.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the app's screens: toasts, a tip dialog and two progress dialogs ready after onCreate.
 * progressDialog serves uploads and saves, loadingDialog serves version checks; a subclass may
 * hide progressDialog with its own field, so loadingDialog stays separate.
 */
public class BaseActivity extends FragmentActivity {

    protected ProgressDialog progressDialog;
    protected ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both dialogs need a Context, so they are built here; using them before onCreate finds
        // null.
        progressDialog = new ProgressDialog(this);
        loadingDialog = new ProgressDialog(this);
    }

    /**
     * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
     */
    public void showToast(String msg, int duration) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(this, msg, duration).show();
    }

    /**
     * The OK button has no listener, so it only dismisses the dialog.
     */
    public void showTipDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
