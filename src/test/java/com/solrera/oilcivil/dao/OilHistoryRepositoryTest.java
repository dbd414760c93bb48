/*
 * Checks OilHistoryRepository's paging, filtering and score filling on a database reset before
 * each test. Rows are saved through save() with percent 0.5, doc "doc", tmp 20, hea 30 and dates
 * from day(). They are then read back newest first through queryPage or queryPageWithFilter.
 */
package com.solrera.oilcivil.dao;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.solrera.oilcivil.dao.entities.OilHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OilHistoryRepositoryTest {

    private OilHistoryRepository repository;

    /**
     * Sets DatabaseManager's private static daoSession to null by reflection, so the next
     * repository opens the database again. The other dao tests call this too.
     */
    static void resetDatabase() throws Exception {
        Field session = DatabaseManager.class.getDeclaredField("daoSession");
        session.setAccessible(true);
        session.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        resetDatabase();
        repository = new OilHistoryRepository(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the local-time milliseconds of a given day and hour in one fixed month. clear()
     * zeroes every field that is not set, milliseconds included, so equal arguments give equal
     * values and dates compare exactly.
     */
    private static long day(int dayOfMonth, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, Calendar.MARCH, dayOfMonth, hour, 0, 0);
        return calendar.getTimeInMillis();
    }

    private OilHistory save(int type, int result, float score, long date) {
        OilHistory history = new OilHistory(null, type, result, score, 0.5f, "doc", 20f, 30f, date);
        repository.save(history);
        return history;
    }

    @Test
    public void pagesAreNewestFirst() {
        save(1, 1, 90f, day(1, 10));
        save(2, 2, 70f, day(3, 10));
        save(3, 3, 40f, day(2, 10));

        // Rows were saved out of date order (day 1, 3, 2), so the order that comes back shows the
        // sorting is by date and not by insertion.
        List<OilHistory> first = repository.queryPage(1, 2);
        assertEquals(2, first.size());
        assertEquals(day(3, 10), first.get(0).getDate());
        assertEquals(day(2, 10), first.get(1).getDate());
        List<OilHistory> second = repository.queryPage(2, 2);
        assertEquals(1, second.size());
        assertEquals(day(1, 10), second.get(0).getDate());
        // Page 0 is read as page 1.
        assertEquals(day(3, 10), repository.queryPage(0, 2).get(0).getDate());
        // The stored fields come back as saved.
        OilHistory back = second.get(0);
        assertEquals(1, back.getType());
        assertEquals("doc", back.getDoc());
        assertEquals(20f, back.getTmp(), 0f);
        assertEquals(30f, back.getHea(), 0f);
    }

    @Test
    public void filterByTypeResultAndDays() {
        save(1, 1, 90f, day(1, 10));
        save(2, 2, 70f, day(2, 23));
        save(3, 2, 60f, day(3, 0));
        save(3, 4, 20f, day(5, 10));

        OilHistoryRepository.OilHistoryFilter filter = new OilHistoryRepository.OilHistoryFilter();
        // Each query starts from a copy, so the base filter stays empty; the equals checks at the
        // end rely on this. Types 1 and 2 match two rows, and removing type 1 leaves only the type
        // 2 row.
        assertEquals(2, repository.queryPageWithFilter(filter.copy().addTypes(1, 2), 1, 10).size());
        assertEquals(1, repository.queryPageWithFilter(filter.copy().addTypes(1, 2).removeTypes(1), 1, 10).size());
        List<OilHistory> results = repository.queryPageWithFilter(filter.copy().addResults(2), 1, 10);
        assertEquals(2, results.size());
        // Result 2 matches the type 2 row and one type 3 row. The type 3 row, dated day 3, is
        // newer, so it comes first.
        assertEquals(3, results.get(0).getType());
        // Type and result conditions apply together: of the two type 3 rows, only one has result
        // 4.
        assertEquals(1, repository.queryPageWithFilter(filter.copy().addTypes(3).addResults(4), 1, 10).size());

        // Both ends are whole days, included.
        List<OilHistory> days = repository.queryPageWithFilter(
                filter.copy().setBeginTime(day(2, 12)).setEndTime(day(3, 12)), 1, 10);
        // The day 1 and day 5 rows fall outside the range; the two rows inside come back newest
        // first.
        assertEquals(2, days.size());
        assertEquals(day(3, 0), days.get(0).getDate());
        assertEquals(day(2, 23), days.get(1).getDate());
        // A begin alone runs to now.
        assertEquals(1, repository.queryPageWithFilter(filter.copy().setBeginTime(day(4, 0)), 1, 10).size());
        // Two separately built filters with the same types are equal, so equals compares contents,
        // not identity.
        assertTrue(filter.copy().addTypes(2).equals(new OilHistoryRepository.OilHistoryFilter().addTypes(2)));
        assertTrue(!filter.copy().addTypes(2).equals(filter.copy().addTypes(3)));
    }

    @Test
    public void missingScoresAreFilledFromResultAndPercent() {
        save(1, 1, 0f, day(1, 10));
        save(2, 2, 0f, day(2, 10));
        save(3, 4, 0f, day(3, 10));
        save(4, 5, 0f, day(4, 10));
        save(1, 1, 66f, day(5, 10));

        // Newest first: the stored 66 is kept, and result 5 stays 0. Result 4 gets a random score
        // in [10, 32.5). Results 2 and 1 with percent 0.5 give 55 + 11.25 = 66.25 and 77.5 + 11.25
        // = 88.75.
        List<OilHistory> page = repository.queryPage(1, 10);
        assertEquals(66f, page.get(0).getScore(), 0f);
        assertEquals(0f, page.get(1).getScore(), 0f);
        float random = page.get(2).getScore();
        assertTrue(random >= 10f && random < 32.5f);
        assertEquals(55f + 22.5f * 0.5f, page.get(3).getScore(), 0.001f);
        assertEquals(77.5f + 22.5f * 0.5f, page.get(4).getScore(), 0.001f);
    }
}
