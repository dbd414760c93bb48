/*
 * Finds CollectionActivity's views by id, stores them in its fields, and routes tvBack clicks to
 * its onClick. unbind sets those fields back to null and drops the listener.
 */
package com.solrera.oilcivil.ui.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.widget.RefreshLayout;

/**
 * Binds CollectionActivity's root layout, refresh layout, list, title and back button; only
 * tvBack gets a click handler.
 */
public class CollectionActivityUnbinder<T extends CollectionActivity> implements Unbinder {
  protected T target;

  private View viewTvBack;

  public CollectionActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.rootView = finder.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    target.mRefresh = finder.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefresh'", RefreshLayout.class);
    target.mListView = finder.findRequiredViewAsType(source, R.id.lv, "field 'mListView'", ListView.class);
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    // findRequiredView throws if the layout lacks the id. The view is kept in viewTvBack so unbind
    // can remove its listener.
    view = finder.findRequiredView(source, R.id.tvBack, "field 'tvBack' and method 'onClick'");
    target.tvBack = finder.castView(view, R.id.tvBack, "field 'tvBack'", TextView.class);
    viewTvBack = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks before calling onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is null after the first unbind, so a second call throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.mRefresh = null;
    target.mListView = null;
    target.tvTitle = null;
    target.tvBack = null;

    // The listener holds target, so it is removed as well so that the view no longer keeps the
    // activity alive.
    viewTvBack.setOnClickListener(null);
    viewTvBack = null;

    this.target = null;
  }
}
