/*
 * Implements ButterKnife's ViewBinder for ConnectFailedDialog: bind passes the target dialog,
 * finder and source to a new ConnectFailedDialogUnbinder and returns it.
 */
package com.solrera.oilcivil.widget;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ConnectFailedDialog_ViewBinder
    implements ViewBinder<ConnectFailedDialog> {
  @Override
  public Unbinder bind(Finder finder, ConnectFailedDialog target, Object source) {
    return new ConnectFailedDialogUnbinder<>(target, finder, source);
  }
}
