/*
 * Drives login for an activity that must also implement LoginView, either by phone number plus SMS
 * code or through third-party OAuth via UMShareAPI. For OAuth, authorize sets loginType and starts
 * verification, then two chained listeners run in order: oauthListener stores the openid and
 * requests the profile, and userInfoListener keeps the nickname and avatar URL in fields and calls
 * the server login with the stored open_id. A -1 reply sends the same data to loginThirdParty for
 * registration. Each successful path writes the server's open_id, token, avatar and nickname to
 * SharedPrefs and starts HomeActivity.
 */
package com.solrera.oilcivil.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.solrera.oilcivil.App;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.format.SharedPrefs;
import com.solrera.oilcivil.http.ApiClient;
import com.solrera.oilcivil.model.login.LoginResponse;
import com.solrera.oilcivil.ui.main.HomeActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class LoginPresenter {
    private static final String TAG = LoginPresenter.class.getSimpleName();
    /**
     * 1 selects WEIXIN, 2 selects QQ, and loginWithPhone sets 3; every request and the OAuth
     * callbacks read this field, so it must be set before they run.
     */
    private int loginType = 3;
    private Activity activity;
    private LoginView view;
    /**
     * Both profile fields stay null until userInfoListener completes and are only read later by
     * loginThirdParty.
     */
    private String nickName;
    private String profileImageUrl;

    private UMAuthListener oauthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The platform for the profile request comes from loginType, not from the platform
            // argument given to authorize. For any type other than 1 or 2 nothing is stored and
            // the flow stops here.
            switch (loginType) {
                case 1:
                    SharedPrefs.put(activity, "open_id", data.get("openid"));
                    shareApi.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, userInfoListener);
                    break;
                case 2:
                    SharedPrefs.put(activity, "open_id", data.get("openid"));
                    shareApi.getPlatformInfo(activity, SHARE_MEDIA.QQ, userInfoListener);
                    break;
                default:
                    break;
            }
            // Runs for every type, after the switch.
            Log.d(TAG, "openid=" + data.get("openid"));
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
            // Verification failure ends the flow with a toast; a cancel below ends it silently.
            Toast.makeText(activity, R.string.oauth_failed_retry, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };

    private UMAuthListener userInfoListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Saved on the presenter so that a later registration call can send them.
            nickName = data.get("screen_name");
            profileImageUrl = data.get("profile_image_url");
            view.showLoading();
            // The stored open_id goes where loginWithPhone sends the phone number, with empty
            // strings where that path sends the SMS code.
            ApiClient.getInstance().login((String) SharedPrefs.get(activity, "open_id", ""), "", "", loginType, 1).enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    view.hideLoading();
                    LoginResponse loginResponse = response.body();
                    Log.d(TAG, App.gson.toJson(loginResponse));
                    if (loginResponse != null) {
                        // Only -1 and 1 are handled; any other code, or a null body, just leaves
                        // the loading indicator hidden.
                        switch (loginResponse.getCode()) {
                            case -1:
                                loginThirdParty();
                                break;
                            case 1:
                                // The server's values overwrite the openid saved by oauthListener.
                                SharedPrefs.put(activity, "open_id", loginResponse.getObj().getOpenId());
                                SharedPrefs.put(activity, "server_token", loginResponse.getObj().getToken());
                                SharedPrefs.put(activity, "head_image", loginResponse.getObj().getOpenUrl());
                                SharedPrefs.put(activity, "nick_name", loginResponse.getObj().getOpenName());
                                Intent intent = new Intent(activity, HomeActivity.class);
                                activity.startActivity(intent);
                                // finish closes the login screen after Home is started.
                                activity.finish();
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    view.hideLoading();
                    view.showMessage(activity.getString(R.string.net_quest_error));
                    t.printStackTrace();
                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
            Toast.makeText(activity, R.string.retry_oauth_info_get_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };
    private UMShareAPI shareApi;

    /**
     * Package-private; the activity is cast to LoginView, so an activity that does not implement
     * it throws ClassCastException here.
     */
    LoginPresenter(Activity activity) {
        this.activity = activity;
        view = (LoginView) activity;
        shareApi = UMShareAPI.get(activity);
    }

    /**
     * Example: authorize(2, SHARE_MEDIA.QQ) stores loginType 2, so oauthListener later takes the
     * QQ branch.
     */
    void authorize(int type, SHARE_MEDIA platform) {
        setLoginType(type);
        shareApi.doOauthVerify(activity, platform, oauthListener);
    }

    /**
     * Called only when the server login answers -1; it registers using the open_id from
     * SharedPrefs and the profile fields filled by userInfoListener.
     */
    private void loginThirdParty() {
        view.showLoading();
        ApiClient.getInstance().registerThirdParty((String) SharedPrefs.get(activity, "open_id", ""),
                nickName, "", profileImageUrl, "", loginType, 1).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                view.hideLoading();
                LoginResponse loginResponse = response.body();
                if (loginResponse != null) {
                    if (loginResponse.getCode() == 1) {
                        SharedPrefs.put(activity, "server_token", loginResponse.getObj().getToken());           // token
                        SharedPrefs.put(activity, "open_id", loginResponse.getObj().getOpenId());               // id
                        SharedPrefs.put(activity, "head_image", loginResponse.getObj().getOpenUrl());
                        SharedPrefs.put(activity, "nick_name", loginResponse.getObj().getOpenName());
                        Intent intent = new Intent(activity, HomeActivity.class);
                        activity.startActivity(intent);
                        activity.onBackPressed();
                    } else {
                        // A non-1 code shows the server's message; a network failure below only
                        // hides the loading indicator.
                        view.showMessage(loginResponse.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                view.hideLoading();
            }
        });
    }

    private void setLoginType(int loginType) {
        this.loginType = loginType;
        // Persisted as "login_type" so that code outside this presenter can read which method was
        // used.
        SharedPrefs.put(activity, "login_type", this.loginType);
    }

    void loginWithPhone() {
        // The type is saved before validation, so even rejected input leaves "login_type" set to
        // 3.
        setLoginType(3);
        String phone = view.getPhone();
        // Each empty field shows a message and returns before any request or loading indicator.
        if (TextUtils.isEmpty(phone)) {
            view.showMessage(activity.getString(R.string.phone_not_empty));
            return;
        }
        String sms = view.getCode();
        if (TextUtils.isEmpty(sms)) {
            view.showMessage(activity.getString(R.string.input_sms_code));
            return;
        }
        view.showLoading();
        ApiClient.getInstance().login(phone, "", sms, loginType, 1).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoginResponse loginResponse = response.body();
                view.hideLoading();
                if (loginResponse != null) {
                    if (loginResponse.getCode() == 1) {
                        SharedPrefs.put(activity, "open_id", loginResponse.getObj().getOpenId());                // openid
                        SharedPrefs.put(activity, "server_token", loginResponse.getObj().getToken());            // token
                        SharedPrefs.put(activity, "head_image", loginResponse.getObj().getOpenUrl());
                        SharedPrefs.put(activity, "nick_name", loginResponse.getObj().getOpenName());
                        // Only the phone path stores "contact".
                        SharedPrefs.put(activity, "contact", loginResponse.getObj().getContactQQ());
                        Intent intent = new Intent(activity, HomeActivity.class);
                        activity.startActivity(intent);
                        activity.onBackPressed();
                    } else {
                        view.showMessage(loginResponse.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                view.hideLoading();
                view.showMessage(activity.getString(R.string.net_quest_error));
            }
        });
    }
}
