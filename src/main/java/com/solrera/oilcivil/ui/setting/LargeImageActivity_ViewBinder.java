/*
 * Entry point ButterKnife calls for LargeImageActivity, delegating to createUnbinder, which
 * returns a new LargeImageActivityBinder built from the target, finder and source.
 */
package com.solrera.oilcivil.ui.setting;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LargeImageActivity_ViewBinder implements ViewBinder<LargeImageActivity> {
  @Override
  public Unbinder bind(Finder finder, LargeImageActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, LargeImageActivity target, Object source) {
    return new LargeImageActivityBinder<>(target, finder, source);
  }
}
