/*
 * Connects ShareNewDialog to ButterKnife's binding by casting the generic target and creating a
 * ShareNewDialog_Unbinder, which does the view lookups and listener wiring and later undoes them.
 */
package com.solrera.oilcivil.widget;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ShareNewDialog_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    // The cast throws ClassCastException if ButterKnife passes a target that is not a
    // ShareNewDialog.
    return bindDialog(finder, (ShareNewDialog) target, source);
  }

  public Unbinder bindDialog(Finder finder, ShareNewDialog target, Object source) {
    return new ShareNewDialog_Unbinder<>(target, finder, source);
  }
}
