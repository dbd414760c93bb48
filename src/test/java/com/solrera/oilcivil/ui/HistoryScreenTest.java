/*
 * Exercises HistoryActivity against records saved directly through OilHistoryRepository before the
 * screen opens, so every expected row count and date follows from the saves made in that test.
 * Pulls are simulated by calling the refresh layout's private listener. The filter drawer is
 * driven by clicks, and its date popup by setting the number wheels and submitting.
 */
package com.solrera.oilcivil.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.dao.OilHistoryRepository;
import com.solrera.oilcivil.dao.entities.OilHistory;
import com.solrera.oilcivil.format.DateFormatter;
import com.solrera.oilcivil.ui.main.DetectResultActivity;
import com.solrera.oilcivil.ui.setting.HistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history screen: paging, pulls, the filter drawer and a row opening its result. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest extends Screens {

    /**
     * anEmptyHistorySaysSo relies on the store holding no records when a test starts.
     */
    private OilHistoryRepository repository;
    private HistoryActivity activity;

    @Before
    public void openRepository() {
        repository = new OilHistoryRepository(app);
    }

    private static long day(int dayOfMonth) {
        // clear() zeroes every field, milliseconds included, so the same day always gives the same
        // millis and dates compare exactly.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Only the day varies and the time is fixed, so a higher day number means a newer record.
        calendar.set(2026, Calendar.MARCH, dayOfMonth, 10, 0, 0);
        return calendar.getTimeInMillis();
    }

    private void save(int type, int result, int dayOfMonth) {
        // A null id lets the repository assign one; only type, result and date vary between saves.
        repository.save(new OilHistory(null, type, result, 80f, 0.5f, "doc", 20f, 30f, day(dayOfMonth)));
    }

    private void open() {
        activity = open(HistoryActivity.class, null);
        idle();
    }

    private void click(int id) {
        click(activity, id);
    }

    private ListView list() {
        return activity.findViewById(R.id.mListView);
    }

    /** The date shown on a row of the list. */
    private String dateAt(int position) {
        ListView list = list();
        // Builds a fresh row view from the adapter instead of reading on-screen children, so rows
        // beyond the visible ones can be read too.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tvDate)).getText().toString();
    }

    /** A pull from the top (reload) or the bottom (more), as the refresh layout reports it. */
    private void pull(SwipyRefreshLayoutDirection direction) throws Exception {
        // Same private-listener call as a real pull; idling afterwards lets the list show the new
        // load before any assertion.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.mRefreshLayout)))
                .onRefresh(direction);
        idle();
    }

    @Test
    public void pagesOfTenNewestFirstPullsAndARowOpeningItsResult() throws Exception {
        // Twelve records on days 1 to 12; type and result both follow 1 + d % 4, cycling 2, 3, 4,
        // 1.
        for (int d = 1; d <= 12; d++) {
            save(1 + d % 4, 1 + d % 4, d);
        }
        open();
        SwipyRefreshLayout layout = activity.findViewById(R.id.mRefreshLayout);
        assertEquals(SwipyRefreshLayoutDirection.BOTH, layout.getDirection());
        // Newest first in pages of ten: day 12 at row 0 down to day 3 at row 9.
        assertEquals(10, list().getAdapter().getCount());
        assertEquals(DateFormatter.formatMillis(day(12)), dateAt(0));
        assertEquals(DateFormatter.formatMillis(day(3)), dateAt(9));

        pull(SwipyRefreshLayoutDirection.BOTTOM);
        // The second page adds the remaining two records, ending with day 1 at row 11.
        assertEquals(12, list().getAdapter().getCount());
        assertEquals(DateFormatter.formatMillis(day(1)), dateAt(11));
        // A further pull finds nothing, toasts no_more and keeps the twelve rows.
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals(12, list().getAdapter().getCount());
        assertEquals(activity.getString(R.string.no_more), ShadowToast.getTextOfLatestToast());

        // The newer day 20 record appears at the top after the reload, which goes back to one page
        // of ten.
        save(2, 1, 20);
        pull(SwipyRefreshLayoutDirection.TOP);
        assertEquals(10, list().getAdapter().getCount());
        assertEquals(DateFormatter.formatMillis(day(20)), dateAt(0));

        ListView list = list();
        // Child 0 is the first visible row, the day 20 record; the intent it starts carries that
        // record under EXTRA_BEAN.
        list.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetectResultActivity.class.getName(), started.getComponent().getClassName());
        OilHistory shown = started.getParcelableExtra(DetectResultActivity.EXTRA_BEAN);
        assertEquals(day(20), shown.getDate());
    }

    @Test
    public void anEmptyHistorySaysSo() {
        open();
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(activity.getString(R.string.no_histories), ShadowToast.getTextOfLatestToast());
    }

    /** Sets the wheels of the time window that shows and submits them. */
    private static void pick(int year, int month, int dayOfMonth) {
        // The latest popup is the one opened by the date click just before this call.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ViewGroup wheels = window.getContentView().findViewById(R.id.timepicker);
        int[] values = {year, month, dayOfMonth};
        // Wheels 0, 1 and 2 take year, month and day in that order; the month is one-based, as the
        // formatted start text shows.
        for (int i = 0; i < values.length; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
        }
        window.getContentView().findViewById(R.id.btnSubmit).performClick();
        assertFalse(window.isShowing());
    }

    private boolean drawerOpen() {
        return ((DrawerLayout) activity.findViewById(R.id.drawer)).isDrawerOpen(Gravity.END);
    }

    @Test
    public void theFilterDrawerAppliesOnConfirmAndBackClosesItFirst() throws Exception {
        // Four records: days 5, 6 and 20 have type 2, and day 7 has type 3; day 6 is the only one
        // with result 1.
        save(2, 2, 5);
        save(2, 1, 6);
        save(3, 2, 7);
        save(2, 2, 20);
        open();
        assertEquals(4, list().getAdapter().getCount());

        click(R.id.btnFilter);
        assertTrue(drawerOpen());
        click(R.id.layoutSample);
        assertTrue(activity.findViewById(R.id.rgSample).isShown());
        click(R.id.rbHuasheng);
        click(R.id.layoutResult);
        click(R.id.rbHege);
        click(R.id.layoutTime);
        click(R.id.rbTimeRange);
        assertTrue(activity.findViewById(R.id.time1).isShown());
        click(R.id.tvStartTime);
        pick(2026, 3, 1);
        click(R.id.tvEndTime);
        pick(2026, 3, 10);
        assertEquals("2026-03-01", ((TextView) activity.findViewById(R.id.tvStartTime)).getText().toString());
        // Nothing changes before the confirm button.
        assertEquals(4, list().getAdapter().getCount());
        click(R.id.btnFilterSure);
        assertFalse(drawerOpen());
        // Only day 5 remains: day 20 falls outside the range, day 6 fails on result and day 7
        // fails on type.
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(DateFormatter.formatMillis(day(5)), dateAt(0));
        assertEquals("花生油", ((TextView) activity.findViewById(R.id.cbSample)).getText().toString());
        // Paging keeps the filter, so a bottom pull still shows one row.
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals(1, list().getAdapter().getCount());

        // Nothing matches: the list empties and a tip says so.
        click(R.id.btnFilter);
        // Another sample type, with the result and range kept, matches none of the records.
        click(R.id.rbZhima);
        click(R.id.btnFilterSure);
        assertEquals(0, list().getAdapter().getCount());
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        assertEquals("未查询到相关数据", shadowOf(tip).getMessage().toString());

        // "All" on each row lifts its restriction.
        click(R.id.btnFilter);
        // The three 'all' options lift every restriction; the range inputs hide again and all four
        // records come back.
        click(R.id.rbAll);
        click(R.id.rbResultAll);
        click(R.id.rbTimeAll);
        assertFalse(activity.findViewById(R.id.time1).isShown());
        click(R.id.btnFilterSure);
        assertEquals(4, list().getAdapter().getCount());

        // Back closes an open drawer first, then leaves.
        click(R.id.btnFilter);
        activity.onBackPressed();
        assertFalse(drawerOpen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
