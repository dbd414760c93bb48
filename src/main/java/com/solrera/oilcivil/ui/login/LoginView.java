package com.solrera.oilcivil.ui.login;

/**
 * The screen contract LoginPresenter reads the phone and code from and reports through.
 */
public interface LoginView {

    /**
     * LoginActivity returns trimmed field text here, possibly empty, never null.
     */
    String getPhone();

    String getCode();

    void showLoading();

    void hideLoading();

    void showMessage(String msg);
}
