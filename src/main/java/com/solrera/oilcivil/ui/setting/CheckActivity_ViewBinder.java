/*
 * Binds CheckActivity's views by returning a CheckActivityUnbinder built from the target, the
 * finder and the source.
 */
package com.solrera.oilcivil.ui.setting;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CheckActivity_ViewBinder implements ViewBinder<CheckActivity> {
  @Override
  public Unbinder bind(Finder finder, CheckActivity target, Object source) {
    return new CheckActivityUnbinder<>(target, finder, source);
  }
}
