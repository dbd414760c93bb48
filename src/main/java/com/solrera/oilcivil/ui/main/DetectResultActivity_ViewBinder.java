/*
 * Implements ButterKnife's ViewBinder for DetectResultActivity by passing bind straight to
 * createBinding, which wraps the target, finder and source in a new DetectResultActivityUnbinder.
 */
package com.solrera.oilcivil.ui.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DetectResultActivity_ViewBinder implements ViewBinder<DetectResultActivity> {
  @Override
  public Unbinder bind(Finder finder, DetectResultActivity target, Object source) {
    return createBinding(finder, target, source);
  }

  public Unbinder createBinding(Finder finder, DetectResultActivity target, Object source) {
    return new DetectResultActivityUnbinder<>(target, finder, source);
  }
}
