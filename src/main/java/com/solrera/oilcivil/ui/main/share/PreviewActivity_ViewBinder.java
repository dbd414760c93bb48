/*
 * Entry point the binding library calls for the preview screen. bind simply delegates to
 * createUnbinder, whose unbinder performs the binding in its constructor and is returned so the
 * caller can undo it later.
 */
package com.solrera.oilcivil.ui.main.share;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PreviewActivity_ViewBinder implements ViewBinder<PreviewActivity> {
  @Override
  public Unbinder bind(Finder finder, PreviewActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(
      Finder finder, PreviewActivity target, Object source) {
    return new PreviewActivityUnbinder<PreviewActivity>(target, finder, source);
  }
}
