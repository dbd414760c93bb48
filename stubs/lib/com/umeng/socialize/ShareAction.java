// Stand-in for the Umeng share SDK's ShareAction, which no registry serves.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Collects what is shared and, on {@link #share()}, logs it and reports success to the callback
 * on the main thread. Nothing is sent anywhere. With the system property {@code umeng.share_error}
 * set, the share fails instead: the callback gets an error with that message a second later, as
 * when the user comes back from the other app.
 */
public class ShareAction {
    private static final String TAG = "ShareAction";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String title;
    private String text;
    private String targetUrl;
    private UMImage media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    /**
     * The activity is ignored here, while the Umeng ShareAction uses it to open the platform's
     * app.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        Log.d(TAG, platform + ": " + title + " / " + text + " / " + targetUrl + " / " + media);
        final SHARE_MEDIA shared = platform;
        final UMShareListener listener = callback;
        final String error = System.getProperty("umeng.share_error");
        if (listener != null && error != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onError(shared, new Exception(error));
                }
            }, 1000);
        } else if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(shared);
                }
            });
        }
    }
}
