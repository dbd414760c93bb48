/*
 * Drives the logged-in screens against a running ApiServer under Robolectric. Each test either
 * stores a preset token or signs up a new account, opens a screen, performs a user action, and
 * then polls the main looper through TestServer.await. It stops once the reply shows up in views,
 * toasts, started intents, preferences or the server's own recorded users and feedback. Replies
 * come back on other threads, so every check after a network call polls instead of idling once.
 * The server instance outlives a single test, so checks read entries relative to what it already
 * holds, or use a freshly created account. Tests that set apiserver.* system properties clear them
 * in finally blocks so later tests see the default replies.
 */
package com.solrera.oilcivil.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.format.SharedPrefs;
import com.solrera.oilcivil.model.news.NewBean;
import com.solrera.oilcivil.photo.PhotoPickerActivity;
import com.solrera.oilcivil.ui.Screens;
import com.solrera.oilcivil.ui.main.CollectionActivity;
import com.solrera.oilcivil.ui.main.HomeActivity;
import com.solrera.oilcivil.ui.main.news.NewDetailActivity;
import com.solrera.oilcivil.ui.setting.ModifyNameActivity;
import com.solrera.oilcivil.ui.setting.PersonalActivity;
import com.solrera.oilcivil.ui.setting.SettingActivity;
import com.solrera.oilcivil.ui.setting.SuggestionActivity;
import com.solrera.oilcivil.widget.ShareNewDialog;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs after login that talk to the API server replacement, each from its screen. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends Screens {

    /**
     * Tests read its users, feedback list and base URL to check what the app actually sent.
     */
    private ApiServer server;

    /**
     * Runs before each test, so the server and the oilcivil.api.base property are in place before
     * any screen makes a request.
     */
    @Before
    public void startServer() {
        server = TestServer.get();
    }

    /** A new phone account, logged in through the app's service and stored as LoginPresenter stores it. */
    private ApiServer.User signIn() throws Exception {
        // The number is 137 followed by the last eight decimal digits of nanoTime, zero-padded, so
        // each call very likely creates a fresh account; e.g. a nanoTime of 123456789012 gives
        // 13756789012.
        String phone = String.format("137%08d", System.nanoTime() % 100000000L);
        // A blocking call on the test thread with a fixed code and login type 3, so no looper
        // polling is needed here; a failed reply leaves body() null and the chained calls fail the
        // test.
        String token = ApiClient.getInstance().login(phone, "", "123456", 3, 1).execute().body().getObj().getToken();
        SharedPrefs.put(app, "server_token", token);
        SharedPrefs.put(app, "open_id", phone);
        SharedPrefs.put(app, "login_type", 3);
        // The default nickname is the prefix plus the last four digits; e.g. 13756789012 gives the
        // suffix 9012.
        SharedPrefs.put(app, "nick_name", "用户" + phone.substring(7));
        // Finds the account by its token so tests can later assert on the fields the server keeps
        // for it.
        for (ApiServer.User u : server.users) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        // Reached only if the server handed out a token that none of its users holds.
        throw new AssertionError("no account");
    }

    /**
     * Calls the refresh layout's private mListener directly with the given direction, so a pull
     * happens without a touch gesture or animation.
     */
    private static void pull(View layout, SwipyRefreshLayoutDirection direction) throws Exception {
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh(direction);
    }

    /**
     * Passes as soon as the latest toast has this text, even if that toast was shown earlier; this
     * is why some tests reset toasts before waiting again.
     */
    private static void awaitToast(String text) {
        TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next intent the activity starts that matches (others, e.g. the Bluetooth prompt, are passed over). */
    private static Intent awaitStarted(Activity activity, java.util.function.Predicate<Intent> matches) {
        // A one-element array lets the lambda record the match, because captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        TestServer.await(() -> {
            // Each poll consumes one started intent, and an intent that does not match is dropped
            // for good, so a later call cannot see it.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && matches.test(next)) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Waits for the next start of NewDetailActivity; intents without an explicit component never
     * match.
     */
    private static Intent awaitDetail(Activity activity) {
        return awaitStarted(activity, i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(NewDetailActivity.class.getName()));
    }

    /**
     * Writes an 8x8 PNG into the named public directory so the photo picker has a file to list.
     * Parent directories are created first, and an existing file with the same name is
     * overwritten.
     */
    private static File picture(String dir, String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(dir), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void homeScreenDownloadsTheBrandSamples() throws Exception {
        // A preset token that these tests treat as already valid, so no sign-up is needed.
        SharedPrefs.put(app, "server_token", "seed-token");
        HomeActivity home = open(HomeActivity.class, null);
        File sample = new File(home.getExternalFilesDir(null), "sample.txt");

        // length() is 0 for a file that does not exist yet, so this also waits for the file to be
        // created.
        TestServer.await(() -> sample.length() > 0);
        String text = new String(Files.readAllBytes(sample.toPath()), "UTF-8");
        // The text is passed as the failure message so a mismatch shows what was written; the
        // check wants the success code and both expected names.
        assertTrue(text, text.contains("\"code\":1") && text.contains("金龙鱼") && text.contains("多力"));
    }

    @Test
    public void newsTabPagesStoresOpensDetailsAndShares() throws Exception {
        SharedPrefs.put(app, "server_token", "seed-token");
        HomeActivity home = open(HomeActivity.class, null);
        // Switching to the news tab starts the banner request and the list request.
        home.findViewById(R.id.rbTabNews).performClick();
        idle();
        ListView list = home.findViewById(R.id.lv);
        TextView tip = home.findViewById(R.id.tv_pager_tip);
        View refresh = home.findViewById(R.id.refreshLayout);
        // Waits for the first page of six rows and for the first banner's title in the pager tip.
        TestServer.await(() -> list.getAdapter().getCount() == 6 && "食用油的正确储存".equals(tip.getText().toString()));
        View dots = home.findViewById(R.id.indicator);
        // Waits for a layout pass in which the tip is wider than the dot indicator.
        TestServer.await(() -> tip.getWidth() > dots.getWidth());
        // The second banner reply at start replaces the first one's pages.
        TestServer.await(() -> ShadowLog.getLogsForTag("new2").size() == 2);
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.viewPager)).getChildCount());

        // A bottom pull fetches the next page: the six rows plus two more make eight, and the last
        // one sits at index 7.
        pull(refresh, SwipyRefreshLayoutDirection.BOTTOM);
        TestServer.await(() -> list.getAdapter().getCount() == 8);
        assertEquals("煎炸油能反复使用几次", ((NewBean.ObjBean.ListBean) list.getAdapter().getItem(7)).getTitle());
        // A top pull reloads from the first page, going back to six rows.
        pull(refresh, SwipyRefreshLayoutDirection.TOP);
        TestServer.await(() -> list.getAdapter().getCount() == 6);

        // Builds row 1's view and clicks its inner layout; the detail intent carries that
        // article's URL under the server base.
        list.getAdapter().getView(1, null, list).findViewById(R.id.layout).performClick();
        Intent detail = awaitDetail(home);
        assertEquals(server.base() + "news/n7.html", detail.getStringExtra("url"));
        // The first banner page opens a detail whose URL lies under the banner path.
        View banner = ((android.view.ViewGroup) home.findViewById(R.id.viewPager)).getChildAt(0);
        banner.performClick();
        assertTrue(awaitDetail(home).getStringExtra("url").startsWith(server.base() + "news/b"));

        // Opens the detail screen with the intent captured from the row click, so its WebView
        // loads that same URL.
        NewDetailActivity page = open(NewDetailActivity.class, detail);
        assertEquals(server.base() + "news/n7.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        page.findViewById(R.id.tvShare).performClick();
        // The share sheet is found by its tag once it is shown.
        TestServer.await(() -> page.getFragmentManager().findFragmentByTag(ShareNewDialog.TAG) != null);

        // With no active network, the same pulls are still expected to give eight rows and then
        // six, with the same titles as when online.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(refresh, SwipyRefreshLayoutDirection.BOTTOM);
        TestServer.await(() -> list.getAdapter().getCount() == 8);
        pull(refresh, SwipyRefreshLayoutDirection.TOP);
        TestServer.await(() -> list.getAdapter().getCount() == 6);
        assertEquals("调和油是什么", ((NewBean.ObjBean.ListBean) list.getAdapter().getItem(4)).getTitle());
    }

    @Test
    public void collectionListsTenAPage() throws Exception {
        SharedPrefs.put(app, "server_token", "seed-token");
        CollectionActivity activity = open(CollectionActivity.class, null);
        ListView list = activity.findViewById(R.id.lv);
        // The first page holds ten collected articles.
        TestServer.await(() -> list.getAdapter().getCount() == 10);
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.tvTitle);
        assertEquals("煎炸油能反复使用几次", title.getText().toString());
        // A bottom pull appends the next page, two more rows for twelve in total.
        pull(activity.findViewById(R.id.refreshLayout), SwipyRefreshLayoutDirection.BOTTOM);
        TestServer.await(() -> list.getAdapter().getCount() == 12);

        // A pull from the top empties the list; a drag before the reply comes scrolls no old rows.
        pull(activity.findViewById(R.id.refreshLayout), SwipyRefreshLayoutDirection.TOP);
        // Both events share the same downTime; the move comes 100 ms later and 250 px higher,
        // dragging the list between the top pull and its reply.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 50, 0));
        TestServer.await(() -> list.getAdapter().getCount() == 10);
    }

    @Test
    public void anEmptyCollectionAndTheServersRefusalsAreShown() throws Exception {
        // A newly signed-up account has no collections, so the empty reply shows its toast.
        signIn();
        open(CollectionActivity.class, null);
        awaitToast("没有收藏资讯哦");

        // A token the server does not know gets a refusal; the collection screen and the news
        // screen each show the same re-login toast.
        SharedPrefs.put(app, "server_token", "expired");
        open(CollectionActivity.class, null);
        awaitToast("登录已失效，请重新登录");
        // Cleared so the home screen's wait cannot be satisfied by the toast just shown.
        ShadowToast.reset();
        HomeActivity home = open(HomeActivity.class, null);
        home.findViewById(R.id.rbTabNews).performClick();
        awaitToast("登录已失效，请重新登录");
        // Exactly one row is expected in the news list after the refused request.
        assertEquals(0, ((ListView) home.findViewById(R.id.lv)).getAdapter().getCount() - 1);
    }

    @Test
    public void nicknameIsSavedOnTheServerAndShown() throws Exception {
        // The home screen is kept open so its name label can be checked after the edit.
        ApiServer.User user = signIn();
        HomeActivity home = open(HomeActivity.class, null);
        home.findViewById(R.id.rbTabMe).performClick();
        idle();
        PersonalActivity personal = open(PersonalActivity.class, null);
        personal.findViewById(R.id.layoutNickName).performClick();
        // Opens the editor with the intent PersonalActivity started, so it gets the same extras.
        Intent edit = shadowOf(personal).getNextStartedActivity();
        ModifyNameActivity modify = open(ModifyNameActivity.class, edit);
        EditText field = modify.findViewById(R.id.etModify);
        // The editor starts out showing the name the server holds for this account.
        assertEquals(user.openName, field.getText().toString());

        // Whitespace-only input is refused synchronously: the toast is checked right after the
        // click, without polling.
        field.setText("  ");
        modify.findViewById(R.id.tvSave).performClick();
        assertEquals(modify.getString(R.string.name_not_empty), ShadowToast.getTextOfLatestToast());
        idle();

        field.setText("炒菜达人");
        modify.findViewById(R.id.tvSave).performClick();
        // After the save, the new name must appear in the server's record, in the preferences and
        // in the labels of both screens.
        awaitToast(modify.getString(R.string.modify_success));
        assertEquals("炒菜达人", user.openName);
        assertEquals("炒菜达人", SharedPrefs.get(app, "nick_name", ""));
        assertEquals("炒菜达人", ((TextView) personal.findViewById(R.id.tvName)).getText().toString());
        assertEquals("炒菜达人", ((TextView) home.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void headPictureIsPickedCroppedUploadedAndShown() throws Exception {
        ApiServer.User user = signIn();
        File shot = picture(Environment.DIRECTORY_DCIM, "head.png");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        PersonalActivity personal = open(PersonalActivity.class, null);
        personal.findViewById(R.id.layoutPickHead).performClick();
        // Reading alone is not enough: the cropped picture is written to shared storage first.
        String[] asked = shadowOf(personal).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Answers request code 101 with two granted results (0 is PERMISSION_GRANTED), as the
        // system would after the prompt.
        personal.onRequestPermissionsResult(101, asked, new int[]{0, 0});
        Intent pick = shadowOf(personal).getNextStartedActivity();
        PhotoPickerActivity picker = open(PhotoPickerActivity.class, pick);
        GridView grid = picker.findViewById(R.id.gridView);
        // Clicks grid position 1; the crop intent below is expected to point at the picture
        // written above.
        grid.performItemClick(null, 1, 1);
        // Hands the picker's result intent to PersonalActivity as the answer to the picker
        // request.
        shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        Intent crop = shadowOf(personal).getNextStartedActivity();
        // The chosen picture leads to the crop action on that file's path.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(shot.getPath(), crop.getData().getPath());
        // A 180x180 bitmap comes back in the data extra; its width is how the shown head image is
        // recognised later.
        Bitmap cropped = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
        shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        awaitToast(personal.getString(R.string.upload_success));

        // The upload gives the account a URL under files/uploads, and the same URL is saved as
        // head_image.
        assertTrue(user.openUrl, user.openUrl.startsWith(server.base() + "files/uploads/"));
        assertEquals(user.openUrl, SharedPrefs.get(app, "head_image", ""));
        ImageView head = personal.findViewById(R.id.head);
        TestServer.await(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 180);
        // Fetches the served file with a plain OkHttp client and compares it byte for byte with
        // oil_head.png in external storage, so the upload carried that file unchanged.
        byte[] served = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(user.openUrl).build()).execute().body().bytes();
        assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "oil_head.png").toPath()), served);
    }

    @Test
    public void feedbackSendsTextPhoneAndFourPictures() throws Exception {
        ApiServer.User user = signIn();
        // Five pictures exist, so the picker offers more than the four that get selected.
        for (int i = 0; i < 5; i++) {
            picture(Environment.DIRECTORY_PICTURES, "fb" + i + ".png");
        }
        SuggestionActivity activity = open(SuggestionActivity.class, null);
        GridView grid = activity.findViewById(R.id.gridView);
        // The button in grid cell 0 opens the picker.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        PhotoPickerActivity picker = open(PhotoPickerActivity.class, pick);
        GridView photos = picker.findViewById(R.id.gridView);
        // Selects positions 0 to 3, then Done returns the selection.
        for (int i = 0; i < 4; i++) {
            photos.performItemClick(null, i, i);
        }
        picker.findViewById(R.id.tvDone).performClick();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        activity.findViewById(R.id.btnSuggestion).performClick();
        // Sending without any text is refused synchronously with a toast.
        assertEquals("请填写反馈内容~", ShadowToast.getTextOfLatestToast());
        idle();

        ((EditText) activity.findViewById(R.id.etSuggestion)).setText("油品检测很准");
        ((EditText) activity.findViewById(R.id.etPhone)).setText("13700001111");
        // Entries from earlier tests may already be recorded, so the new one is read at the size
        // taken before sending.
        int before = server.feedback.size();
        activity.findViewById(R.id.btnSuggestion).performClick();
        // The screen finishes once the server has accepted the feedback.
        TestServer.await(activity::isFinishing);
        ApiServer.Feedback sent = server.feedback.get(before);
        // The entry must carry the signed-in account's openId, the text, the phone number and all
        // four pictures.
        assertEquals(user.openId, sent.openId);
        assertEquals("油品检测很准", sent.content);
        assertEquals("13700001111", sent.telephone);
        assertEquals(4, sent.pictures.size());
    }

    @Test
    public void serverErrorsAreShownAndTheScreensStay() throws Exception {
        // Set for the whole test body and cleared in finally, so other tests get normal replies.
        System.setProperty("apiserver.error_status", "500");
        try {
            SettingActivity setting = open(SettingActivity.class, null);
            SuggestionActivity suggestion = open(SuggestionActivity.class, null);
            ((EditText) suggestion.findViewById(R.id.etSuggestion)).setText("油品检测很准");
            suggestion.findViewById(R.id.btnSuggestion).performClick();
            awaitToast(suggestion.getString(R.string.net_quest_error));
            setting.findViewById(R.id.layoutCheck).performClick();
            // The feedback send and the version check each show their own failure toast.
            awaitToast("获取服务器版本失败");
        } finally {
            System.clearProperty("apiserver.error_status");
        }
    }

    @Test
    public void appVersionCheckDownloadsANewerApkOrSaysItIsTheLatest() throws Exception {
        SharedPrefs.put(app, "server_token", "seed-token");
        SettingActivity setting = open(SettingActivity.class, null);
        setting.findViewById(R.id.layoutCheck).performClick();
        // The loading dialog (a ProgressDialog) shows first, until the server answers.
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The server reports a version newer than the app, so the update dialog appears; its
        // positive button starts the download.
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Skips unrelated intents until the ACTION_VIEW install intent arrives.
        Intent install = awaitStarted(setting, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the downloaded file, which is expected to be 4096 bytes
        // long.
        assertEquals(4096, new File(install.getData().getPath()).length());

        // With 1.0.0 reported instead, the screen answers with the latest-version toast rather
        // than a dialog.
        System.setProperty("apiserver.app_version", "1.0.0");
        try {
            setting.findViewById(R.id.layoutCheck).performClick();
            awaitToast(setting.getString(R.string.recent_version));
        } finally {
            System.clearProperty("apiserver.app_version");
        }
    }
}
