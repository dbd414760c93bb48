package com.solrera.oilcivil.ui.setting;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ButterKnife binder entry point. Binding is handled by HistoryActivityUnbinder, which also acts as
 * the Unbinder.
 */
public final class HistoryActivity_ViewBinder implements ViewBinder<HistoryActivity> {
  @Override
  public Unbinder bind(Finder finder, HistoryActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, HistoryActivity target, Object source) {
    return new HistoryActivityUnbinder<>(target, finder, source);
  }
}
