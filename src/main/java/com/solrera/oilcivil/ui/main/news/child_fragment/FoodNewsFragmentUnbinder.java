/*
 * Binds and releases the views of a FoodNewsFragment. The constructor finds the list, the refresh
 * layout and the root frame by id in the source and assigns them to the fragment's fields. unbind
 * sets those fields to null and drops the target.
 */
package com.solrera.oilcivil.ui.main.news.child_fragment;

import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.widget.RefreshLayout;

public class FoodNewsFragmentUnbinder<T extends FoodNewsFragment> implements Unbinder {
  protected T target;

  public FoodNewsFragmentUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mListView = finder.findRequiredViewAsType(source, R.id.lv, "field 'mListView'", ListView.class);
    target.mRefresh = finder.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefresh'", RefreshLayout.class);
    target.rootView = finder.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", FrameLayout.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Because the target is dropped, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.mRefresh = null;
    target.rootView = null;

    this.target = null;
  }
}
