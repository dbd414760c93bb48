/*
 * Implements ButterKnife's ViewBinder for DetectFragment: bind delegates to createBinding, which
 * returns a new DetectFragmentUnbinder holding the target, finder and source.
 */
package com.solrera.oilcivil.ui.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DetectFragment_ViewBinder implements ViewBinder<DetectFragment> {
  @Override
  public Unbinder bind(Finder finder, DetectFragment target, Object source) {
    return createBinding(finder, target, source);
  }

  public Unbinder createBinding(Finder finder, DetectFragment target, Object source) {
    return new DetectFragmentUnbinder<>(target, finder, source);
  }
}
