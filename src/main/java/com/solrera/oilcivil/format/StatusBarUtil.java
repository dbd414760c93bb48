package com.solrera.oilcivil.format;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Lays the window out under the status bar, paints the bar with colorRes and pads rootView
     * by the bar's height so its content starts below it. Before Lollipop nothing changes.
     */
    public static void setStatusBarColor(Activity activity, View rootView, int colorRes) {
        // Window.setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // Without this flag the window does not paint the bar with the colour set below.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Content now starts under the bar; the padding below moves it back down.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(activity.getResources().getColor(colorRes));
        // Replaces the top padding instead of adding to it, so calling twice does not double it.
        rootView.setPadding(rootView.getPaddingLeft(), getStatusBarHeight(),
                rootView.getPaddingRight(), rootView.getPaddingBottom());
    }

    /**
     * Rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds: 3dp at density 1.5 is 4.5, plus 0.5 gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The system's status bar height in pixels, 0 if the system does not name one.
     */
    public static int getStatusBarHeight() {
        // System resources, so no Context is needed.
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
