/*
 * Lets the user edit their nickname, prefilled from the intent, and sends it to the server with
 * the token, login type and open id stored in shared preferences. When the server returns code 1,
 * the returned value is saved locally, posted on EventBus under EVENT_NICK_UPDATE, and the screen
 * closes. Otherwise the server's message or a network-error toast is shown. The pending Retrofit
 * call is kept in a field so onDestroy can cancel it.
 */
package com.solrera.oilcivil.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.base.BaseActivity;
import com.solrera.oilcivil.format.SharedPrefs;
import com.solrera.oilcivil.format.StatusBarUtil;
import com.solrera.oilcivil.http.ApiClient;
import com.solrera.oilcivil.model.login.PhoneLoginBean;

import org.simple.eventbus.EventBus;

public class ModifyNameActivity extends BaseActivity {

    /**
     * Same key as the literal read in onCreate, for callers that build the intent.
     */
    public static final String EXTRA_NICK = "nick";
    /**
     * Tag of the EventBus post that carries the new nickname as a String.
     */
    public static final String EVENT_NICK_UPDATE = "nick_update";

    @BindView(R.id.activity_modify_name)
    LinearLayout rootView;
    @BindView(R.id.tvBack)
    TextView tvBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvSave)
    TextView tvSave;
    @BindView(R.id.etModify)
    EditText etModify;

    /**
     * Most recent save request. Each save replaces it, and onDestroy cancels it if still running.
     */
    private Call<PhoneLoginBean> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, rootView, R
                .color.news_tab_bg_color);

        String nick = getIntent().getStringExtra("nick");
        if (!TextUtils.isEmpty(nick)) {
            etModify.setText(nick);
            // Puts the cursor after the prefilled text.
            etModify.setSelection(nick.length());
        }
    }

    @OnClick({R.id.tvBack, R.id.tvTitle, R.id.tvSave})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBack:
                onBackPressed();
                break;
            case R.id.tvSave:
                updateNickname();
                break;

        }
    }

    private void updateNickname() {
        String nick = etModify.getText().toString();
        // Rejects empty or whitespace-only input, but the untrimmed text is what gets sent. For
        // example, " Ann " passes the check and goes out with its spaces.
        if (TextUtils.isEmpty(nick.trim())) {
            showToast(getString(R.string.name_not_empty), Toast.LENGTH_SHORT);
        } else {
            Logger.d(nick);
            // The dialog stays up until either callback dismisses it.
            progressDialog.setMessage(getString(R.string.saving_new_name));
            progressDialog.show();
            // Credentials are read fresh on each save. Login type defaults to 3 when nothing is
            // stored.
            call = ApiClient.getInstance()
                    .modifyNickname((String) SharedPrefs.get(this, "server_token", ""),
                            (int) SharedPrefs.get(this, "login_type", 3),
                            (String) SharedPrefs.get(this, "open_id", ""),
                            nick);
            call.enqueue(new Callback<PhoneLoginBean>() {
                @Override
                public void onResponse(Call<PhoneLoginBean> call, Response<PhoneLoginBean> response) {
                    progressDialog.dismiss();
                    Logger.d(response.body());
                    PhoneLoginBean bean = response.body();
                    // A null body, as Retrofit gives for a non-2xx response, only dismisses the
                    // dialog and shows no message.
                    if (bean != null) {
                        if (bean.getCode() == 1) {
                            showToast(getString(R.string.modify_success), Toast.LENGTH_SHORT);
                            // The stored and broadcast nickname comes from the server's obj, not
                            // from the typed text.
                            SharedPrefs.put(ModifyNameActivity.this, "nick_name", bean.getObj()
                                    .toString());
                            EventBus.getDefault().post(bean.getObj().toString(), EVENT_NICK_UPDATE);
                            // Runs after the EventBus post, so listeners already have the new name
                            // when the screen closes.
                            onBackPressed();
                        } else {
                            showToast(bean.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                }

                @Override
                public void onFailure(Call<PhoneLoginBean> call, Throwable t) {
                    progressDialog.dismiss();
                    showToast(getString(R.string.net_quest_error), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (call != null) {
            boolean executed = call.isExecuted();
            boolean canceled = call.isCanceled();
            // Cancels only a call that has started and is not already cancelled. A null call means
            // no save was ever attempted.
            if (!canceled & executed) {
                call.cancel();
            }
        }
        super.onDestroy();
    }
}
