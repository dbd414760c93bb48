/*
 * Entry point the binding library calls for the result screen. bind delegates to createUnbinder,
 * which builds an unbinder that binds the views immediately and is returned so the views can be
 * released later.
 */
package com.solrera.oilcivil.ui.result;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ResultDetailActivity_ViewBinder implements ViewBinder<ResultDetailActivity> {
  @Override
  public Unbinder bind(Finder finder, ResultDetailActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(
      Finder finder, ResultDetailActivity target, Object source) {
    return new ResultDetailActivityUnbinder<ResultDetailActivity>(target, finder, source);
  }
}
