/*
 * Robolectric tests of the home screen's guide popup on the detect tab, the me tab and its rows,
 * logout, and the personal, nickname and large-picture screens. Each test opens activities through
 * the inherited open helper. It clicks views, drains the main looper with click or idle, and then
 * reads what the shadows recorded: started intents, the latest popup, dialog or toast, and stored
 * preferences. Preferences written with SharedPrefs before home() are what the screens read when
 * they are created, so that order matters. Calling home() again in a test destroys the earlier
 * screens and builds a new home screen while the preferences persist, which lets a test compare
 * state across a restart. Loaded pictures are checked with shownWidth, which polls until a bitmap
 * of the expected width is shown.
 */
package com.solrera.oilcivil.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.format.SharedPrefs;
import com.solrera.oilcivil.ui.login.LoginActivity;
import com.solrera.oilcivil.ui.main.CollectionActivity;
import com.solrera.oilcivil.ui.main.HomeActivity;
import com.solrera.oilcivil.ui.setting.HistoryActivity;
import com.solrera.oilcivil.ui.setting.LargeImageActivity;
import com.solrera.oilcivil.ui.setting.ModifyNameActivity;
import com.solrera.oilcivil.ui.setting.PersonalActivity;
import com.solrera.oilcivil.ui.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detect tab's guide, the me tab, the personal screen and the large picture. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest extends Screens {

    /**
     * Removes the earliest unread intent the activity started and returns its target class name.
     * If nothing was started, getComponent is called on null and throws NullPointerException, so
     * callers click first.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Forgets the screens an activity has started so far. */
    private static void forgetStarted(Activity activity) {
        // Each getNextStartedActivity call removes one intent from the queue, so the empty body is
        // enough; the loop stops when the queue returns null.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // next
        }
    }

    /**
     * The home screen as the app starts again (the screens opened before are left first), a
     * second on, past its Bluetooth and permission requests.
     */
    private HomeActivity home() {
        // The earlier screens are destroyed first, so a second call in one test acts as a restart
        // that keeps the stored preferences.
        tearDown();
        HomeActivity activity = open(HomeActivity.class, null);
        // idleFor moves the paused looper's clock forward, so posts delayed by up to one second
        // also run; plain idle() runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Intents started during creation are drained, so later startedClass and
        // getNextStartedActivity calls see only what the test's own clicks start.
        forgetStarted(activity);
        return activity;
    }

    @Test
    public void theDetectTabShowsItsTwoStepGuideOnce() {
        home();
        PopupWindow guide = shadowOf(app).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        View image = guide.getContentView().findViewById(R.id.iv);
        Drawable first = image.getBackground();
        // The first btnKnow click must swap the image's background and keep the popup open; the
        // second must dismiss it.
        guide.getContentView().findViewById(R.id.btnKnow).performClick();
        assertTrue(guide.isShowing());
        // assertNotSame compares identity, so it passes only when a different Drawable object has
        // been set.
        assertNotSame(first, image.getBackground());
        guide.getContentView().findViewById(R.id.btnKnow).performClick();
        assertFalse(guide.isShowing());

        home();
        // After the restart no new popup was recorded: the latest one is still the dismissed first
        // guide, which shows the guide is not repeated.
        assertEquals(guide, shadowOf(app).getLatestPopupWindow());
        assertFalse(guide.isShowing());
    }

    @Test
    public void theGuideIsDroppedWhenTheHomeScreenIsLeftFirst() {
        open(HomeActivity.class, null);
        tearDown();
        // The screen is already destroyed when the delayed work runs, and a null latest popup
        // shows nothing was shown during the whole test.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(app).getLatestPopupWindow());
    }

    /** A small PNG on the disk, of the given width, as a picture picked or stored. */
    private File picture(int width) throws Exception {
        // The width goes into the file name, so a test that writes pictures of two widths gets two
        // files.
        File file = new File(app.getFilesDir(), "head" + width + ".png");
        // ImageIO runs on the host JVM and writes a real PNG; only its width is checked later.
        ImageIO.write(new BufferedImage(width, 5, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Waits for Picasso, which loads on its own threads and shows on the main one, its batches
     * going by the clock of the main looper.
     */
    private static int shownWidth(ImageView view, int expected) throws Exception {
        // -1 stands for no bitmap yet and never equals a real width.
        int width = -1;
        // At most 100 rounds of 30 ms real sleep, about three seconds, before the last width read
        // is returned for the assertion to fail on.
        for (int i = 0; i < 100 && width != expected; i++) {
            // The real sleep gives the loader threads time to finish, and the looper idle then
            // delivers what they posted to the main thread.
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Drawable drawable = view.getDrawable();
            // Any drawable that is not a BitmapDrawable counts as -1, and a bitmap of another
            // width does not end the loop either.
            width = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
        }
        return width;
    }

    @Test
    public void theMeTabShowsTheProfileAndOpensItsRows() throws Exception {
        SharedPrefs.put(app, "head_image", Uri.fromFile(picture(13)).toString());
        SharedPrefs.put(app, "nick_name", "小油");
        HomeActivity activity = home();
        click(activity, R.id.rbTabMe);
        assertEquals("小油", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        // The 13-wide PNG written above must reach the head view, which proves the stored
        // head_image URI was loaded.
        assertEquals(13, shownWidth(activity.findViewById(R.id.head), 13));

        View about = activity.findViewById(R.id.layoutAboutProduct);
        click(activity, R.id.cbAbout);
        // isShown is true only if the view and all of its parents are visible, so the first click
        // must open the about section and the second must close it.
        assertTrue(about.isShown());
        click(activity, R.id.cbAbout);
        assertFalse(about.isShown());

        // rows and screens are parallel arrays. startedClass removes one intent per click, which
        // keeps each row paired with its screen.
        int[] rows = {R.id.head, R.id.tvSetting, R.id.tvHistory, R.id.tvCollect};
        Class<?>[] screens = {PersonalActivity.class, SettingActivity.class, HistoryActivity.class,
                CollectionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(activity, rows[i]);
            assertEquals(screens[i].getName(), startedClass(activity));
        }
    }

    @Test
    public void theQqContactOpensQqOrAsksToInstallIt() throws Exception {
        HomeActivity activity = home();
        click(activity, R.id.rbTabMe);
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for intents
        // that no registered activity resolves, and this test reaches the install toast that way.
        shadowOf(app).checkActivities(true);
        click(activity, R.id.tvQQContact);
        assertEquals("请安装最新版QQ", ShadowToast.getTextOfLatestToast());
        // Drained so that the read after the second click sees only that click's intent.
        forgetStarted(activity);

        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Chat");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter chat = new IntentFilter(Intent.ACTION_VIEW);
        chat.addCategory(Intent.CATEGORY_DEFAULT);
        chat.addDataScheme("mqq");
        // An activity with a VIEW filter for the mqq scheme makes the same kind of intent
        // resolvable, so the second click starts it.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(qq, chat);
        click(activity, R.id.tvQQContact);
        Uri opened = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("mqq", opened.getScheme());
        // No contact is stored in this test, and the uin sent is 123456789.
        assertEquals("123456789", opened.getQueryParameter("uin"));

        // A stored empty contact hides the row.
        SharedPrefs.put(app, "contact", "");
        // Checking is turned off again so that intents started by the new home screen do not
        // throw.
        shadowOf(app).checkActivities(false);
        activity = home();
        click(activity, R.id.rbTabMe);
        assertFalse(activity.findViewById(R.id.tvQQContact).isShown());
    }

    @Test
    public void logoutConfirmedClearsTheLoginAndOpensTheLoginScreen() {
        for (String key : new String[]{"login_type", "nick_name", "server_token", "open_id", "head_image"}) {
            // login_type is stored as the integer 1 and the others as strings; the cast to Object
            // lets the conditional mix an Integer with a String.
            SharedPrefs.put(app, key, key.equals("login_type") ? (Object) 1 : "v");
        }
        HomeActivity activity = home();
        click(activity, R.id.rbTabMe);
        click(activity, R.id.tvExit);
        Dialog cancelled = ShadowDialog.getLatestDialog();
        cancelled.findViewById(R.id.tvCancel).performClick();
        idle();
        assertFalse(cancelled.isShowing());
        // Cancel must close the dialog and leave the login keys in place, checked through
        // server_token.
        assertTrue(SharedPrefs.contains(app, "server_token"));

        click(activity, R.id.tvExit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.tvSure).performClick();
        idle();
        for (String key : new String[]{"login_type", "nick_name", "server_token", "open_id", "head_image"}) {
            assertFalse(key, SharedPrefs.contains(app, key));
        }
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flag is tested as a single bit, so other flags set alongside it do not matter.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePersonalScreenOpensTheLargePictureAndTheNickname() throws Exception {
        // The widths 13, 11 and 9 differ, so each shownWidth check proves which file was shown.
        File stored = picture(11);
        SharedPrefs.put(app, "head_image", Uri.fromFile(stored).toString());
        SharedPrefs.put(app, "nick_name", "小油");
        PersonalActivity personal = open(PersonalActivity.class, null);
        assertEquals("小油", ((TextView) personal.findViewById(R.id.tvName)).getText().toString());
        click(personal, R.id.head);
        // Each click's intent is read straight away, which keeps the FIFO queue in step with the
        // clicks.
        Intent large = shadowOf(personal).getNextStartedActivity();
        assertEquals(LargeImageActivity.class.getName(), large.getComponent().getClassName());
        click(personal, R.id.layoutNickName);
        Intent nick = shadowOf(personal).getNextStartedActivity();
        assertEquals(ModifyNameActivity.class.getName(), nick.getComponent().getClassName());
        // The recorded nickname intent is replayed into a real ModifyNameActivity, which must
        // prefill etModify with the stored name.
        ModifyNameActivity name = open(ModifyNameActivity.class, nick);
        assertEquals("小油", ((TextView) name.findViewById(R.id.etModify)).getText().toString());

        // The stored head picture, or a picked file when one is given.
        LargeImageActivity head = open(LargeImageActivity.class, large);
        // With the head click's intent, the view shows the stored 11-wide head picture.
        assertEquals(11, shownWidth(head.findViewById(R.id.ivLarge), 11));
        // A key_suggestion extra that holds a file path makes the screen show that file and its
        // title.
        Intent file = new Intent(app, LargeImageActivity.class).putExtra("key_suggestion", picture(9).getPath());
        LargeImageActivity picked = open(LargeImageActivity.class, file);
        assertEquals("查看大图", ((TextView) picked.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(9, shownWidth(picked.findViewById(R.id.ivLarge), 9));
    }
}
