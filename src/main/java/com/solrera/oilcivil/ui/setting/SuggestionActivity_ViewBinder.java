/*
 * Creates the SuggestionActivityBinder that ties a SuggestionActivity to the views found through
 * the Finder in source.
 */
package com.solrera.oilcivil.ui.setting;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SuggestionActivity_ViewBinder implements ViewBinder<SuggestionActivity> {
  @Override
  public Unbinder bind(Finder finder, SuggestionActivity target, Object source) {
    return new SuggestionActivityBinder<>(target, finder, source);
  }
}
