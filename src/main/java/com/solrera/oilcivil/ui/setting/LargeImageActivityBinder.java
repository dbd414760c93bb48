/*
 * Attaches the large-image screen's views to a LargeImageActivity and sends clicks on its back and
 * title text views to that activity's onClick. The constructor finds each required view in source
 * and stores it on the target. Views that get a click listener are also kept in this binder, so
 * unbind can detach their listeners. Calling unbind a second time throws.
 */
package com.solrera.oilcivil.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solrera.oilcivil.R;

public class LargeImageActivityBinder<T extends LargeImageActivity> implements Unbinder {
  protected T target;

  private View backView;

  private View titleView;

  public LargeImageActivityBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // tvBack and tvTitle both call the same onClick, so the activity must tell them apart by the
    // view passed in.
    view = finder.findRequiredView(source, R.id.tvBack, "field 'tvBack' and method 'onClick'");
    target.tvBack = finder.castView(view, R.id.tvBack, "field 'tvBack'", TextView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle' and method 'onClick'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    titleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rootView = finder.findRequiredViewAsType(source, R.id.activity_large_image, "field 'rootView'", LinearLayout.class);
    target.ivLarge = finder.findRequiredViewAsType(source, R.id.ivLarge, "field 'ivLarge'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeat call fails here instead of touching
    // views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvBack = null;
    target.tvTitle = null;
    target.rootView = null;
    target.ivLarge = null;

    backView.setOnClickListener(null);
    backView = null;
    titleView.setOnClickListener(null);
    titleView = null;

    this.target = null;
  }
}
