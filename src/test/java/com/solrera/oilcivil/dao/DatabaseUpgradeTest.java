/*
 * Checks that a database left in an older schema survives the repository's upgrade. For each of
 * versions 1 to 3, oldDatabase writes the raw file with that version's tables and one history row.
 * An OilHistoryRepository then opens the file, and the old row, a newly saved row and the upgraded
 * NEWS_HISTORY table are all read back.
 */
package com.solrera.oilcivil.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.solrera.oilcivil.dao.entities.OilHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    /**
     * Writes "oil-db" as an older version left it: version 3 had the score column, 1 and 2 not,
     * and version 1 had an older news table.
     */
    private Context oldDatabase(int version) throws Exception {
        // Drops the cached session first, so the repository built afterwards opens this
        // hand-written file again instead of reusing a session from an earlier round or test.
        OilHistoryRepositoryTest.resetDatabase();
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("oil-db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE OIL_HISTORY (_id INTEGER PRIMARY KEY AUTOINCREMENT, TYPE INTEGER NOT NULL,"
                + " RESULT INTEGER NOT NULL, PERCENT REAL NOT NULL, TMP REAL NOT NULL, HEA REAL NOT NULL,"
                + " DATE INTEGER NOT NULL" + (version == 3 ? ", SCORE REAL" : "") + ")");
        db.execSQL(version == 1 ? "CREATE TABLE NEWS_HISTORY (ID TEXT PRIMARY KEY, TITLE TEXT)"
                : "CREATE TABLE NEWS_HISTORY (ID TEXT PRIMARY KEY NOT NULL, TYPE_ID INTEGER NOT NULL, TITLE TEXT,"
                + " SUMMARY TEXT, IMG_URL TEXT, CONTENT TEXT, STICK INTEGER NOT NULL, CREATE_TIME INTEGER NOT NULL)");
        // SCORE is left out even in version 3, so the stored score is NULL and has to be worked
        // out when the row is read.
        db.execSQL("INSERT INTO OIL_HISTORY (TYPE, RESULT, PERCENT, TMP, HEA, DATE) VALUES (2, 1, 0.5, 21, 31, 1000)");
        db.setVersion(version);
        db.close();
        return context;
    }

    @Test
    public void olderDatabasesKeepTheirTestsAndGainTheNewColumns() throws Exception {
        for (int version = 1; version <= 3; version++) {
            Context context = oldDatabase(version);
            OilHistoryRepository repository = new OilHistoryRepository(context);

            List<OilHistory> rows = repository.queryPage(1, 10);
            assertEquals(1, rows.size());
            // The old row's type and tmp come through the upgrade unchanged. Its score, from
            // result 1 and percent 0.5, works out as 77.5 + 22.5 × 0.5 = 88.75.
            assertEquals(2, rows.get(0).getType());
            assertEquals(21f, rows.get(0).getTmp(), 0f);
            // The new score column is empty, so the score comes from result 1 and percent 0.5.
            assertEquals(88.75f, rows.get(0).getScore(), 0.001f);
            // The new row is dated 2000, later than the old row's 1000, so it heads the
            // newest-first page read on the next line.
            repository.save(new OilHistory(null, 1, 2, 60f, 0.2f, "new", 1f, 2f, 2000));
            assertEquals("new", repository.queryPage(1, 10).get(0).getDoc());

            // Flags 0 opens the file read-write. The upgrade must have raised the version to 4 and
            // given NEWS_HISTORY the CREATE_TIME column that version 1 lacked.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("oil-db").getPath(), null, 0);
            assertEquals(4, db.getVersion());
            Cursor cursor = db.rawQuery("SELECT * FROM NEWS_HISTORY", null);
            assertTrue(cursor.getColumnIndex("CREATE_TIME") >= 0);
            cursor.close();
            db.close();
            // Without this, the next round's CREATE TABLE statements would meet the tables left by
            // this round.
            context.deleteDatabase("oil-db");
        }
    }
}
