package com.solrera.oilcivil.ui.main;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/** A {@link ViewBinder} to bind View and Resources for a target and a source object. */
public final class CollectionActivity_ViewBinder implements ViewBinder {
  /**
   * Casts the target to CollectionActivity; any other target throws ClassCastException.
   */
  @Override public Unbinder bind(final Finder finder, final Object target, Object source) {
    return createUnbinder(finder, (CollectionActivity) target, source);
  }

  /** Simply create the unbinder instance.  */
  public Unbinder createUnbinder(final Finder finder, final CollectionActivity target,
      Object source) {
    // The returned unbinder is built from the same finder and source used for the bind.
    return new CollectionActivityUnbinder<>(target, finder, source);
  }
}
