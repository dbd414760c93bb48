package com.solrera.oilcivil.format;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {

    /**
     * The manifest's versionName, or null if the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 fetch only the basic package info, which includes versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Callers must handle null.
            return null;
        }
    }
}
