/*
 * Robolectric tests of settings actions that need no server: sharing the app, the help page's link
 * handling, the feedback picture grid, and clearing the cache. SettingActivity is opened through
 * settings(), which also drains the looper so that anything posted during creation has run before
 * the assertions. Shares are checked through ShadowLog lines under the ShareAction tag. Page loads
 * and the dial or browse intents are read through the WebView and activity shadows.
 */
package com.solrera.oilcivil.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.dao.NewsHistoryRepository;
import com.solrera.oilcivil.dao.entities.NewsHistory;
import com.solrera.oilcivil.ui.setting.HelpActivity;
import com.solrera.oilcivil.ui.setting.SettingActivity;
import com.solrera.oilcivil.ui.setting.SuggestionActivity;
import com.solrera.oilcivil.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings that work on the phone alone: share, help, feedback pictures, clear cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest extends Screens {

    private SettingActivity settings() {
        SettingActivity activity = open(SettingActivity.class, null);
        // Drains posts made during creation, so tvCacheSize already shows the computed size when a
        // test reads it.
        idle();
        return activity;
    }

    @Test
    public void shareTheAppThroughTheShareSheet() {
        SettingActivity activity = settings();
        click(activity, R.id.tvShare);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.wxCircleBtn).performClick();
        idle();
        // Choosing a target in the sheet must also close it.
        assertFalse(sheet.isShowing());
        // The expected line joins the target, the share text, the app name and
        // ShareDialog.shareUrl with " / "; startsWith lets more text follow.
        String shared = "WEIXIN_CIRCLE: " + activity.getString(R.string.share_app_content) + " / "
                + activity.getString(R.string.app_name) + " / " + ShareDialog.shareUrl;
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareAction")) {
            logged |= item.msg.startsWith(shared);
        }
        assertTrue(logged);
    }

    @Test
    public void theHelpPageDialsItsTelLinks() {
        SettingActivity activity = settings();
        click(activity, R.id.tvFeedback);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());

        HelpActivity page = open(HelpActivity.class, help);
        WebView web = page.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/consume/correct/help_advice"));
        // A true result means the client handled the tel: link itself and started a dial intent
        // instead of loading the link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:400-800-1234"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:400-800-1234"), dial.getData());
        // Other links of the help site open in the page itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://service.example/a");
        // The return value is ignored here; the last loaded URL shows that the page loaded the
        // link.
        assertEquals("http://service.example/a", shadowOf(web).getLastLoadedUrl());
        // Links to other sites open in the browser.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/b");
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        // The last URL is unchanged, which shows that the page did not load the other site's link.
        assertEquals("http://service.example/a", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void deletingAPictureFromAFullFeedbackGridBringsBackTheAddTile() {
        SuggestionActivity activity = open(SuggestionActivity.class, null);
        GridView grid = activity.findViewById(R.id.gridView);
        // In the empty grid, position 0 is the add tile, and its btn starts the picker.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/a.png", "/b.png", "/c.png", "/d.png"));
        // The result returns four picked paths to the picker intent, which fills the grid.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", paths));
        View hidden = grid.getAdapter().getView(4, null, grid);
        // With four pictures in, the fifth cell's add button is GONE.
        assertEquals(View.GONE, hidden.findViewById(R.id.btn).getVisibility());

        // Deleting the first picture leaves three, so the add tile moves to position 3.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.btnDelete).performClick();
        // The grid hands the hidden fifth cell back for the add tile, now fourth.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(3, hidden, grid).findViewById(R.id.btn).getVisibility());
    }

    @Test
    public void clearingTheCacheDropsStoredNewsAndImagesAndShowsTheSize() throws Exception {
        File images = new File(app.getCacheDir(), "image");
        images.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(images, "a.jpg"))) {
            // A single 2048-byte file in the cache's image folder must show as 2.00KB.
            out.write(new byte[2048]);
        }
        NewsHistoryRepository news = new NewsHistoryRepository(app);
        // A stored news row must also be gone after clearing.
        news.save(new NewsHistory("n1", 1, "t", "s", "", "c", 0, 1L));
        SettingActivity activity = settings();
        TextView size = activity.findViewById(R.id.tvCacheSize);
        assertEquals("2.00KB", size.getText().toString());

        click(activity, R.id.tvClearCache);
        // The cleared size is written with one decimal, 0.0B, unlike the two decimals of 2.00KB.
        assertEquals("0.0B", size.getText().toString());
        assertEquals(0, images.list().length);
        // An empty page here means the stored news row was removed.
        assertTrue(news.queryByTypePage(1, 1, 10).isEmpty());
    }
}
