/*
 * Connects ShareResultDialog to ButterKnife's binding by casting the generic target and creating a
 * ShareResultDialog_Unbinder, which wires the views and later undoes that wiring.
 */
package com.solrera.oilcivil.widget;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ShareResultDialog_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    // The cast throws ClassCastException for a target that is not a ShareResultDialog.
    return bindDialog(finder, (ShareResultDialog) target, source);
  }

  public Unbinder bindDialog(Finder finder, ShareResultDialog target, Object source) {
    return new ShareResultDialog_Unbinder<>(target, finder, source);
  }
}
