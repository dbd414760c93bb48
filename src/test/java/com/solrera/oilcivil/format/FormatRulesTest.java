/*
 * Checks small helpers in one place: LevelCalculator's level for each result, FileUtils' size text
 * and folder handling, and DateFormatter's round trip and failures. It also covers SharedPrefs'
 * typed storage and the centre that ButtonAnimator.show gives its circular reveal, which a
 * Robolectric shadow captures.
 */
package com.solrera.oilcivil.format;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FormatRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void levelFollowsTheResultsBands() {
        // Without an oil mass: 50 - tmp + hea / 2, clamped to the band of results 1 and 2.
        assertEquals(77, (int) LevelCalculator.calculate(1, 30.0, 40.0, null));
        // Result 1 with tmp 30 and hea 40 gives 50 − 30 + 20 = 40, raised to 77. With tmp −80 it
        // gives 150, lowered to 100.
        assertEquals(100, (int) LevelCalculator.calculate(1, -80.0, 40.0, null));
        // Result 2 with tmp 10 gives 60, which is kept. tmp 40 with hea 0 gives 10, raised to 57.
        assertEquals(60, (int) LevelCalculator.calculate(2, 10.0, 40.0, null));
        assertEquals(57, (int) LevelCalculator.calculate(2, 40.0, 0.0, null));
        int three = LevelCalculator.calculate(3, 0.0, 0.0, null);
        assertTrue(three >= 32 && three < 55);
        int four = LevelCalculator.calculate(4, 0.0, 0.0, null);
        assertTrue(four >= 10 && four < 33);
        // An oil mass is taken as it is, capped at 100.
        assertEquals(42, (int) LevelCalculator.calculate(4, 0.0, 0.0, 42.0));
        assertEquals(100, (int) LevelCalculator.calculate(2, 0.0, 0.0, 150.0));
    }

    @Test
    public void sizesDatesAndFiles() throws Exception {
        // Sizes step by 1024: bytes get one decimal, KB and MB get two, so 1536 shows as 1.50KB.
        assertEquals("512.0B", FileUtils.formatSize(512));
        assertEquals("1.50KB", FileUtils.formatSize(1536));
        assertEquals("2.00MB", FileUtils.formatSize(2 * 1024 * 1024));

        // The timestamp string that parseToTimestamp returns is read back by formatTimestamp. Both
        // return an empty string for input they cannot read.
        String seconds = DateFormatter.parseToTimestamp("2026-03-01 08:30:00", "yyyy-MM-dd HH:mm:ss");
        assertEquals("2026-03-01 08:30", DateFormatter.formatTimestamp(seconds, "yyyy-MM-dd HH:mm"));
        assertEquals("", DateFormatter.parseToTimestamp("not a date", "yyyy-MM-dd"));
        assertEquals("", DateFormatter.formatTimestamp("null", null));

        File dir = folder.newFolder();
        new File(dir, "a").createNewFile();
        new File(dir, "b").createNewFile();
        // Both new files are empty, so the folder's size is 0.0B.
        assertEquals("0.0B", FileUtils.getFormattedSize(dir));
        FileUtils.deleteFilesIn(dir);
        // The files are gone but the folder stays; listFiles would return null for a folder that
        // no longer exists.
        assertEquals(0, dir.listFiles().length);
        assertEquals(0, FileUtils.getFolderSize(new File(dir, "missing")));
    }

    @Test
    public void preferencesKeepTheirTypes() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefs.put(context, "token", "abc");
        SharedPrefs.put(context, "count", 3);
        // A null value is not stored, so the earlier string is kept.
        SharedPrefs.put(context, "token", null);
        assertEquals("abc", SharedPrefs.get(context, "token", ""));
        assertEquals(3, SharedPrefs.get(context, "count", 0));
        // With a null default the stored 3 is not returned; null comes back instead.
        assertNull(SharedPrefs.get(context, "count", null));
        SharedPrefs.remove(context, "token");
        assertFalse(SharedPrefs.contains(context, "token"));
    }

    /** Keeps the centre of the last circular reveal. */
    @Implements(ViewAnimationUtils.class)
    public static class RevealCentre {
        /**
         * Set by the shadow when the reveal is created, and read afterwards by the test.
         */
        static int x, y;

        @Implementation
        protected static Animator createCircularReveal(View view, int cx, int cy, float from, float to) {
            x = cx;
            y = cy;
            return ValueAnimator.ofFloat(from, to);
        }
    }

    @Test
    @Config(shadows = RevealCentre.class)
    public void aRevealGrowsFromTheMiddleOfItsView() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View view = new View(parent.getContext());
        parent.addView(view);
        parent.layout(0, 0, 400, 400);
        // The view is 100 wide and 50 high, so its middle in its own coordinates is (50, 25). The
        // parent offset of (100, 50) plays no part.
        view.layout(100, 50, 200, 100);
        ButtonAnimator.show(view).start();
        assertEquals(50, RevealCentre.x);
        assertEquals(25, RevealCentre.y);
    }
}
