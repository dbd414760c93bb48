/*
 * Smoke-tests screens, dialogs and custom views without any server. It checks that startup shows
 * the login controls, that each manifest activity builds and shows content given the extras its
 * callers pass, and that each home tab shows its fragment. It also checks that dialog fragments
 * and the time window show and that failed shares report a toast. Custom views are measured, or
 * laid out and drawn through Drawn, whose recorded ring radii and text baselines the checks read
 * to confirm that drawing stays inside each view's bounds.
 */
package com.solrera.oilcivil.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.ScrollView;

import com.bigkoo.pickerview.TimePopupWindow;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.dao.entities.OilHistory;
import com.solrera.oilcivil.host.AppHost;
import com.solrera.oilcivil.ui.login.LoginActivity;
import com.solrera.oilcivil.ui.main.DetectResultActivity;
import com.solrera.oilcivil.ui.main.HomeActivity;
import com.solrera.oilcivil.widget.ConnectFailedDialog;
import com.solrera.oilcivil.widget.ExitDialog;
import com.solrera.oilcivil.widget.FlowRadioGroup;
import com.solrera.oilcivil.widget.LoadingProgressView;
import com.solrera.oilcivil.widget.OilDetectCircleProgressView;
import com.solrera.oilcivil.widget.OilPreviewArcChart;
import com.solrera.oilcivil.widget.OilPreviewDialView;
import com.solrera.oilcivil.widget.ShareDialog;
import com.solrera.oilcivil.widget.ShareNewDialog;
import com.solrera.oilcivil.widget.ShareResultDialog;
import com.solrera.oilcivil.widget.TimeWindow;
import com.solrera.oilcivil.widget.UpgradeProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest extends Screens {

    /**
     * A single history record reused as the parcelable extra and as the dialog argument wherever a
     * screen or sheet needs a result.
     */
    private static final OilHistory HISTORY = new OilHistory(1L, 2, 1, 88f, 0.5f, "优质", 20f, 30f, 1767225600000L);

    @Test
    public void appStartsOnTheLoginScreen() throws Exception {
        // AppHost.launch returns the first activity shown at startup.
        Activity activity = AppHost.launch();

        assertEquals(LoginActivity.class, activity.getClass());
        for (int id : new int[]{R.id.etPhone, R.id.etCode, R.id.btnLogin, R.id.btnWeixin, R.id.btnQQ}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    /** The extras each screen's callers give it. */
    private static Intent intentFor(Context context, String name) {
        // Sets every extra that any screen reads, so one intent fits all screens; a screen simply
        // does not look up keys it has no use for. The same record goes under each key that a
        // screen uses for it.
        Intent intent = new Intent().setClassName(context, name);
        intent.putExtra("oil_type", 2);
        intent.putExtra(DetectResultActivity.EXTRA_BEAN, HISTORY);
        intent.putExtra("bean", HISTORY);
        intent.putExtra("detect_result", HISTORY);
        intent.putExtra("url", "about:blank");
        intent.putExtra("id", "n1");
        intent.putExtra("img", "");
        intent.putExtra("title", "新闻");
        intent.putExtra("summary", "摘要");
        intent.putExtra("nick", "用户");
        intent.putExtra("key_suggestion", "/sdcard/a.png");
        intent.putExtra("is_show_camera", true);
        intent.putExtra("select_mode", 1);
        intent.putExtra("max_num", 4);
        return intent;
    }

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        Context context = app;
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Pins the manifest at 17 activities, so adding or removing one fails here until this
        // count is updated.
        assertEquals(17, activities.length);
        for (ActivityInfo info : activities) {
            // Each entry must load by name as an Activity subclass; asSubclass throws otherwise.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type, intentFor(context, info.name)).setup();
            idle();
            ViewGroup content = controller.get().findViewById(android.R.id.content);
            // The content frame must hold a root view that is shown; the activity name is the
            // failure message.
            assertTrue(info.name, content.getChildCount() > 0 && content.getChildAt(0).isShown());
            // Destroyed before the next activity is built, so screens do not pile up.
            controller.destroy();
        }
    }

    @Test
    public void everyTabShowsItsFragment() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        idle();
        // Parallel arrays: clicking tabs[i] must show the view shown[i] from that tab's fragment.
        int[] tabs = {R.id.rbTabNews, R.id.rbTabMe, R.id.rbTabDetect};
        int[] shown = {R.id.lv, R.id.tvName, R.id.rbShiyong};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            idle();
            View view = activity.findViewById(shown[i]);
            assertTrue(view != null && view.isShown());
        }
        controller.destroy();
    }

    private static Dialog show(FragmentActivity activity, DialogFragment dialog, Bundle arguments) {
        // All dialogs share one bundle, and each one reads only its own keys.
        dialog.setArguments(arguments);
        dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getSimpleName());
        idle();
        // Idling first lets the fragment transaction run, so getDialog returns the shown dialog
        // rather than null.
        return dialog.getDialog();
    }

    @Test
    public void everyDialogShows() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle arguments = new Bundle();
        arguments.putString(ConnectFailedDialog.TITLE_KEY, "title");
        arguments.putString(ConnectFailedDialog.CONTENT_KEY, "content");
        arguments.putParcelable(ShareResultDialog.RESULT_KEY, HISTORY);
        arguments.putString(ShareNewDialog.ID_KEY, "n1");
        DialogFragment[] dialogs = {new ConnectFailedDialog(), new ExitDialog(), new ShareDialog(),
                new ShareNewDialog(), new ShareResultDialog(), new UpgradeProgressDialog()};
        for (DialogFragment dialog : dialogs) {
            assertTrue(dialog.getClass().getSimpleName(), show(activity, dialog, arguments).isShowing());
        }

        // The time window is a popup rather than a fragment, shown at the bottom of the decor
        // view.
        TimeWindow window = new TimeWindow(activity, TimePopupWindow.Type.YEAR_MONTH_DAY);
        window.showAtTime(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0, new Date());
        assertTrue(window.isShowing());
    }

    @Test
    public void aShareThatFailsAfterItsSheetClosedSaysSo() {
        FragmentActivity activity = open(FragmentActivity.class, null);
        Bundle arguments = new Bundle();
        arguments.putParcelable(ShareResultDialog.RESULT_KEY, HISTORY);
        // Set for the loop and cleared in finally, so other tests share normally.
        System.setProperty("umeng.share_error", "no client");
        try {
            // Each sheet shares in two ways: QQ's, and WeChat moments' with other wording.
            for (int button : new int[]{R.id.qqBtn, R.id.wxCircleBtn}) {
                for (DialogFragment sheet : new DialogFragment[]{new ShareDialog(), new ShareNewDialog(), new ShareResultDialog()}) {
                    // Reset for each case so the check sees only the toast from this click.
                    ShadowToast.reset();
                    show(activity, sheet, arguments).findViewById(button).performClick();
                    // Runs a second of the main looper so a failure reported after the sheet has
                    // closed still reaches the toast.
                    shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                    assertEquals(activity.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
                }
            }
        } finally {
            System.clearProperty("umeng.share_error");
        }
    }

    @Test
    public void theLoadingSpinnerKeepsToItsSlotAndItsOwnRingsAndFinishesOnce() {
        LoadingProgressView spinner = new LoadingProgressView(app);
        // Exact specs of 300 by 200; the spinner must take the 200 height it is given.
        spinner.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(200, spinner.getMeasuredHeight());

        LoadingProgressView other = new LoadingProgressView(app);
        // Rings of a second, untouched spinner are recorded first and must be the same after the
        // first spinner has run, so running one spinner leaves another's rings alone.
        List<Float> rings = new Drawn(other, 120, 120).radii;
        int[] finished = {0};
        new Drawn(spinner, 120, 120); // laid out, as in the upgrade dialog
        spinner.setAnimate(() -> finished[0]++);
        // Two restart-then-finish runs, each given 600 ms, must call the finish callback once per
        // run, two times in total.
        for (int run = 0; run < 2; run++) {
            spinner.restart();
            spinner.animateFinish();
            shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        }
        assertEquals(2, finished[0]);
        assertEquals(rings, new Drawn(other, 120, 120).radii);
    }

    @Test
    public void dialAndArcChartWordsStayOnTheirCircles() {
        // A dial wider than its 6:5 and an arc chart taller than wide: each label stays in the view.
        OilPreviewDialView dial = new OilPreviewDialView(app);
        // 600 wide by 175 high is wider than 6:5; the label's baseline must stay above the bottom
        // edge at 175.
        float label = new Drawn(dial, 600, 175).baselines.get(app.getString(R.string.oil_evaluate));
        assertTrue(label + "", label < 175);
        OilPreviewArcChart chart = new OilPreviewArcChart(app);
        chart.setText("健康指数");
        // The circle is 88 across, centred at 150.
        label = new Drawn(chart, 100, 300).baselines.get("健康指数");
        // With radius 44 around 150, the circle spans 106 to 194 vertically, and the baseline must
        // fall inside that span.
        assertTrue(label + "", label > 106 && label < 194);
    }

    @Test
    public void viewsMadeInCodeOrPutInAScrollShowTheirContent() {
        OilDetectCircleProgressView progress = new OilDetectCircleProgressView(app);
        // At progress 40 the drawn text must include the number 40.
        progress.setProgress(40);
        assertTrue(new Drawn(progress, 240, 240).baselines.containsKey("40"));

        FlowRadioGroup group = new FlowRadioGroup(app);
        for (String text : new String[]{"花生油", "大豆油", "橄榄油"}) {
            RadioButton button = new RadioButton(app);
            button.setText(text);
            group.addView(button);
        }
        ScrollView scroll = new ScrollView(app);
        scroll.addView(group);
        // A ScrollView measures its child with unbounded height, so the group must still wrap to a
        // single row.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // One line of buttons, as high as they are.
        assertEquals(group.getChildAt(0).getMeasuredHeight(), group.getMeasuredHeight());
    }
}
