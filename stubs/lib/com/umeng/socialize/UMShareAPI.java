// Stand-in for the Umeng share SDK's UMShareAPI, which no registry serves.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in without a platform app: both steps complete on the main thread with data taken from
 * Java system properties: "umeng.openid" (default "local-openid"), "umeng.screen_name" (default
 * "User") and "umeng.profile_image_url" (default empty). Nothing leaves the machine.
 */
public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Completes with "openid".
     */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<>();
        data.put("openid", System.getProperty("umeng.openid", "local-openid"));
        complete(platform, ACTION_AUTHORIZE, data, listener);
    }

    /**
     * Completes with "openid", "screen_name" and "profile_image_url".
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<>();
        data.put("openid", System.getProperty("umeng.openid", "local-openid"));
        data.put("screen_name", System.getProperty("umeng.screen_name", "User"));
        data.put("profile_image_url", System.getProperty("umeng.profile_image_url", ""));
        complete(platform, ACTION_GET_PROFILE, data, listener);
    }

    private void complete(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
                          final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, action, data);
            }
        });
    }
}
