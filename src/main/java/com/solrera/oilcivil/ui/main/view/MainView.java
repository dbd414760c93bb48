/*
 * Contract the main activity must meet so that MainController can show it a message string.
 */
package com.solrera.oilcivil.ui.main.view;

import com.solrera.oilcivil.base.BaseView;

public interface MainView extends BaseView {

    void showMessage(String msg);

}
