/*
 * Login screen that passes every button press to LoginPresenter. The presenter pulls the inputs
 * back through getPhone and getCode and reports through the loading and message methods. The
 * activity holds no login state of its own.
 */
package com.solrera.oilcivil.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.base.BaseActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Launcher: login with phone plus SMS code, or through WeChat or QQ. LoginPresenter opens
 * HomeActivity once the server accepts the login.
 */
public class LoginActivity extends BaseActivity implements LoginView, View.OnClickListener {

    private EditText etPhone;
    private EditText etCode;
    private LoginPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etCode = (EditText) findViewById(R.id.etCode);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnWeixin).setOnClickListener(this);
        findViewById(R.id.btnQQ).setOnClickListener(this);
        // The presenter takes this activity as its LoginView, so it has to be created after the
        // two fields are found.
        presenter = new LoginPresenter(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                presenter.loginWithPhone();
                break;
            case R.id.btnWeixin:
                // The number passed to authorize goes with the platform: 1 for WeChat and 2 for
                // QQ.
                presenter.authorize(1, SHARE_MEDIA.WEIXIN);
                break;
            case R.id.btnQQ:
                presenter.authorize(2, SHARE_MEDIA.QQ);
                break;
        }
    }

    @Override
    public String getPhone() {
        // Trimmed, so an entry made only of spaces comes back as an empty string.
        return etPhone.getText().toString().trim();
    }

    @Override
    public String getCode() {
        return etCode.getText().toString().trim();
    }

    @Override
    public void showLoading() {
        // progressDialog is inherited, not created here, and this activity reuses it for each
        // request.
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        progressDialog.dismiss();
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }
}
