/*
 * Entry point ButterKnife calls for ModifyNameActivity, delegating to createUnbinder, which
 * returns a new ModifyNameActivityBinder built from the target, finder and source.
 */
package com.solrera.oilcivil.ui.setting;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ModifyNameActivity_ViewBinder implements ViewBinder<ModifyNameActivity> {
  @Override
  public Unbinder bind(Finder finder, ModifyNameActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, ModifyNameActivity target, Object source) {
    return new ModifyNameActivityBinder<>(target, finder, source);
  }
}
