/*
 * Connects PersonalActivity to ButterKnife's ViewBinder contract: bind delegates to
 * createUnbinder, which returns a PersonalActivityBinder built from the target, finder and source.
 */
package com.solrera.oilcivil.ui.setting;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PersonalActivity_ViewBinder implements ViewBinder<PersonalActivity> {
  @Override
  public Unbinder bind(Finder finder, PersonalActivity target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, PersonalActivity target, Object source) {
    return new PersonalActivityBinder<PersonalActivity>(target, finder, source);
  }
}
