package com.solrera.oilcivil.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.solrera.oilcivil.ble.BleManager;
import com.solrera.oilcivil.dao.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: each starts as a new process would, and leaves its screens. */
public abstract class Screens {

    /**
     * This is the application Robolectric made for the current test.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every screen opened through open() is kept in this list so tearDown can destroy it.
     */
    protected final List<ActivityController<?>> opened = new ArrayList<>();

    /** No detector manager and no open database yet, as when the app starts. */
    @Before
    public void setUp() throws Exception {
        // Static fields can outlive a test, so the detector manager and the database session are
        // set back to null. A renamed field makes every test fail here.
        for (Field field : new Field[]{BleManager.class.getDeclaredField("instance"),
                DatabaseManager.class.getDeclaredField("daoSession")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume, so its views and posted work
        // exist on return.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The screens are left, the last first, so none stays registered on the EventBus for later tests. */
    @After
    public void tearDown() {
        // Screens are destroyed in reverse order of opening.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).destroy();
        }
        opened.clear();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** What a view draws when laid out at a size: each circle's radius, each text's baseline and colour. */
    protected static final class Drawn extends Canvas {
        final List<Float> radii = new ArrayList<>();
        final Map<String, Float> baselines = new HashMap<>();
        final Map<String, Integer> colours = new HashMap<>();

        public Drawn(View view, int width, int height) {
            super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
            // Exact measure specs force the view to the given size, whatever its layout parameters
            // ask for.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
            view.draw(this);
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Nothing is drawn; only the values are recorded.
            radii.add(radius);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Drawing the same text twice keeps only the last baseline and colour.
            baselines.put(text, y);
            colours.put(text, paint.getColor());
        }
    }
}
