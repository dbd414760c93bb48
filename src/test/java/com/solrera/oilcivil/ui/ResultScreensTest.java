/*
 * Robolectric tests of the detection result screen, its share page and share sheet, the result
 * detail screen, and two custom drawing widgets. Each record comes from history(), which fixes
 * every OilHistory field except id, type, result and hea, so tests vary only those. Activities are
 * built directly with Robolectric.buildActivity, so tearDown does not destroy them. Shares are
 * checked through ShadowLog lines under the ShareAction tag rather than through started intents.
 */
package com.solrera.oilcivil.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.dao.entities.OilHistory;
import com.solrera.oilcivil.format.DateFormatter;
import com.solrera.oilcivil.ui.main.DetectResultActivity;
import com.solrera.oilcivil.ui.main.share.PreviewActivity;
import com.solrera.oilcivil.ui.result.ResultDetailActivity;
import com.solrera.oilcivil.widget.OilCircleAnimationView;
import com.solrera.oilcivil.widget.OilResultView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The result screen, its share page and share sheet, and the result detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest extends Screens {

    private static final long DATE = 1767225600000L;

    /**
     * The fixed arguments come back in the assertions: 88 as the gauge's target score, 优质好油 as the
     * first tip, 20.5 in the loss line, and DATE on the date line.
     */
    private static OilHistory history(long id, int type, int result, float hea) {
        return new OilHistory(id, type, result, 88f, 0.857f, "优质好油", 20.5f, hea, DATE);
    }

    /**
     * Reads a TextView's current text as a String, for assertEquals and contains checks.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theResultShowsScoreHeadlineAndTipAndOpensItsSharePage() throws Exception {
        Intent intent = new Intent(app, DetectResultActivity.class)
                .putExtra(DetectResultActivity.EXTRA_BEAN, history(7L, 2, 1, 30f));
        DetectResultActivity activity = Robolectric.buildActivity(DetectResultActivity.class, intent).setup().get();
        // targetScore is private to OilResultView, so it is read by reflection; it must hold 88
        // right after setup.
        Field score = OilResultView.class.getDeclaredField("targetScore");
        score.setAccessible(true);
        assertEquals(88f, score.getFloat(activity.findViewById(R.id.oilResultView)), 0f);
        assertEquals("优质好油", text(activity, R.id.tvTip1));
        View tip = activity.findViewById(R.id.tvTip2);
        // The second tip is checked after 1.2 s of looper time has passed, not straight after
        // setup.
        shadowOf(Looper.getMainLooper()).idleFor(1200, TimeUnit.MILLISECONDS);
        assertTrue(tip.isShown());
        assertTrue(text(activity, R.id.tvTip2).contains("85%"));

        Intent started = null;
        // The detail and share buttons must both open PreviewActivity for record 7; started keeps
        // the last intent, the share button's, for the page below.
        for (int button : new int[]{R.id.btnDetail, R.id.btnShare}) {
            activity.findViewById(button).performClick();
            idle();
            started = shadowOf(activity).getNextStartedActivity();
            assertEquals(PreviewActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(7L, (long) started.<OilHistory>getParcelableExtra("detect_result").getId());
        }

        // The share page of that test, whose share button opens the share sheet.
        PreviewActivity page = Robolectric.buildActivity(PreviewActivity.class, started).setup().get();
        // The loaded URL must end with the record id, so an intent with a wrong id would fail
        // here.
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl()
                .endsWith("/consume/share/shareDetection/7"));
        page.findViewById(R.id.tvShare).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.qqBtn).performClick();
        idle();
        assertFalse(dialog.isShowing());
        boolean shared = false;
        // A single log line must hold the QQ target, the share_tip text and the record's share
        // path together; the |= loop passes if any line matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareAction")) {
            shared |= item.msg.startsWith("QQ: ") && item.msg.contains(page.getString(R.string.share_tip))
                    && item.msg.contains("/shareDetection/7");
        }
        assertTrue(shared);
    }

    @Test
    public void eachResultHasItsOwnTipsThePercentageInAllButTheLowest() {
        // marks[r - 1] is text that the second tip must contain for result r: 85% for results 1 to
        // 3, 垫底 for 4, and the empty string for 5, which any tip contains.
        String[] marks = {"85%", "85%", "85%", "垫底", ""};
        for (int result = 1; result <= marks.length; result++) {
            Intent intent = new Intent(app, DetectResultActivity.class)
                    .putExtra(DetectResultActivity.EXTRA_BEAN, history(1L, 1, result, 30f));
            DetectResultActivity activity = Robolectric.buildActivity(DetectResultActivity.class, intent).setup().get();
            String tip = text(activity, R.id.tvTip2);
            // Relational and unary operators bind tighter than == and == tighter than &&, so the
            // second clause requires 85% to be missing exactly when result is above 3.
            assertTrue(result + ": " + tip, tip.contains(marks[result - 1]) && !tip.contains("85%") == result > 3);
            // Only result 5 must leave the tip empty.
            assertEquals(result > 4, tip.isEmpty());
        }
    }

    private static ResultDetailActivity detail(OilHistory history) {
        // The method is static and cannot reach the app field, so it takes the application from
        // RuntimeEnvironment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultDetailActivity.class)
                .putExtra("bean", history);
        return Robolectric.buildActivity(ResultDetailActivity.class, intent).setup().get();
    }

    @Test
    public void theDetailShowsNameResultColourValuesAndDate() {
        // Type 2 with result 4 is checked as 花生油 and 劣质 in red; hea 130 must be shown as 100.
        ResultDetailActivity peanut = detail(history(1L, 2, 4, 130f));
        assertEquals("花生油", text(peanut, R.id.tvSample));
        assertEquals("劣质", text(peanut, R.id.tvResult));
        assertEquals(peanut.getResources().getColor(android.R.color.holo_red_light),
                ((TextView) peanut.findViewById(R.id.tvResult)).getCurrentTextColor());
        assertEquals(peanut.getString(R.string.lost_value, "20.5"), text(peanut, R.id.tvTMP));
        assertEquals(peanut.getString(R.string.hea_value, 100f), text(peanut, R.id.tvHEA));
        assertTrue(text(peanut, R.id.tvTip).startsWith("花生油"));
        assertEquals(DateFormatter.formatMillis(DATE), text(peanut, R.id.tvDate));

        // Olive oil: no loss line, its purity and its own wording.
        ResultDetailActivity olive = detail(history(2L, 3, 2, 96.5f));
        assertEquals("橄榄油", text(olive, R.id.tvSample));
        assertEquals("纯正", text(olive, R.id.tvResult));
        assertEquals(olive.getResources().getColor(R.color.brand_tab),
                ((TextView) olive.findViewById(R.id.tvResult)).getCurrentTextColor());
        assertFalse(olive.findViewById(R.id.tvTMP).isShown());
        assertEquals(olive.getString(R.string.olive_value, 96.5f), text(olive, R.id.tvHEA));
        assertEquals(olive.getString(R.string.ganlan_description), text(olive, R.id.tvTip));
    }

    @Test
    public void theGaugeShowsAScoreSetAtOnceAndItsRingsTurnOnWhenShownAgain() {
        OilResultView gauge = new OilResultView(app);
        gauge.setAnimProgress(40);
        // Drawn records the colour of each text drawn; after setAnimProgress(40), the very first
        // draw at 360 by 140 must paint 可疑 white.
        assertEquals(Color.WHITE, (int) new Drawn(gauge, 360, 140).colours.get("可疑"));

        // A plain Activity provides a window with a content view to attach the rings to.
        ViewGroup content = open(android.app.Activity.class, null).findViewById(android.R.id.content);
        OilCircleAnimationView rings = new OilCircleAnimationView(app);
        content.addView(rings);
        content.removeView(rings);
        content.addView(rings);
        // The rings are attached, detached and attached again, and an animation that repeats
        // forever must then be set.
        assertEquals(Animation.INFINITE, rings.getAnimation().getRepeatCount());
    }
}
