/*
 * Drives LoginActivity's phone-code, Weixin and QQ buttons against TestServer's ApiServer. After
 * each login it checks the server's user list, the activity that was started, and the values saved
 * through SharedPrefs. Server replies are waited for with TestServer.await, by polling for a
 * started activity or a toast, before anything is asserted.
 */
package com.solrera.oilcivil.http;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.format.SharedPrefs;
import com.solrera.oilcivil.ui.login.LoginActivity;
import com.solrera.oilcivil.ui.main.HomeActivity;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The three login routes of LoginActivity against the API server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private ApiServer server;
    private LoginActivity activity;

    @Before
    public void setUp() {
        server = TestServer.get();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // These two properties are set before the Weixin and QQ clicks; clearing them keeps one
        // test's open id and name out of the next test.
        System.clearProperty("umeng.openid");
        System.clearProperty("umeng.screen_name");
    }

    private void login(String phone, String code) {
        ((EditText) activity.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) activity.findViewById(R.id.etCode)).setText(code);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    private Intent awaitStarted() {
        // Waits until the activity has started another one, then takes that intent off the queue,
        // so later checks see only newer intents.
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Reads a preference with an empty-string default.
     */
    private static Object pref(Context context, String key) {
        return SharedPrefs.get(context, key, "");
    }

    /**
     * Looks up the server's account by open id, returning null when there is none.
     */
    private ApiServer.User user(String openId) {
        for (ApiServer.User u : server.users) {
            if (u.openId.equals(openId)) {
                return u;
            }
        }
        return null;
    }

    @Test
    public void phoneLoginStoresTheAccountAndOpensHome() {
        // An 11-digit number made from 139 and the last eight digits of nanoTime, so each run uses
        // a new number. For example, nanoTime 123456789012 gives 13956789012.
        String phone = String.format("139%08d", System.nanoTime() % 100000000L);
        login(phone, "123456");

        assertEquals(HomeActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(phone, pref(activity, "open_id"));
        assertEquals(user(phone).token, pref(activity, "server_token"));
        // The nickname is a fixed prefix plus the phone's last four digits, 9012 in the example.
        assertEquals("用户" + phone.substring(7), pref(activity, "nick_name"));
        assertEquals(phone, pref(activity, "contact"));
        assertEquals("", pref(activity, "head_image"));
    }

    @Test
    public void phoneLoginRefusesMissingFieldsAndShowsTheServersMessage() {
        login("", "123456");
        // Each empty field is refused with a toast taken from the app's own strings.
        assertEquals(activity.getString(R.string.phone_not_empty), ShadowToast.getTextOfLatestToast());
        login("13900000001", "");
        assertEquals(activity.getString(R.string.input_sms_code), ShadowToast.getTextOfLatestToast());

        // A wrong code: the test waits for the server's message to show as a toast, then finds no
        // activity started and no account created.
        login("13900000001", "000000");
        TestServer.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(user("13900000001"));
    }

    @Test
    public void weChatRegistersANewOpenIdAndQqLogsAKnownOneIn() {
        String openId = "wx-" + System.nanoTime();
        System.setProperty("umeng.openid", openId);
        System.setProperty("umeng.screen_name", "新微信用户");
        activity.findViewById(R.id.btnWeixin).performClick();

        assertEquals(HomeActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(1, user(openId).type);
        assertEquals("新微信用户", user(openId).openName);
        assertEquals(user(openId).token, pref(activity, "server_token"));
        assertEquals("新微信用户", pref(activity, "nick_name"));

        // A fresh LoginActivity is needed because the first one has already moved on; the name
        // property still holds the Weixin name.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.setProperty("umeng.openid", "qq-known");
        int accounts = server.users.size();
        activity.findViewById(R.id.btnQQ).performClick();

        assertEquals(HomeActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // The account count is unchanged, so qq-known was logged in, not registered. Its nickname
        // does not come from the leftover name property.
        assertEquals(accounts, server.users.size());
        assertEquals("qq-known", pref(activity, "open_id"));
        assertEquals("QQ用户", pref(activity, "nick_name"));
        assertEquals(user("qq-known").token, pref(activity, "server_token"));
    }
}
