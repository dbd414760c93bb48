/*
 * ButterKnife view binder for FoodNewsFragment. bind delegates to createUnbinder, whose
 * FoodNewsFragmentUnbinder assigns the fragment's view fields right away and can clear them later.
 */
package com.solrera.oilcivil.ui.main.news.child_fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FoodNewsFragment_ViewBinder implements ViewBinder<FoodNewsFragment> {
  @Override public Unbinder bind(final Finder finder, final FoodNewsFragment target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder,
      FoodNewsFragment target, Object source) {
    return new FoodNewsFragmentUnbinder<>(target, finder, source);
  }
}
