/*
 * Assigns each of the result screen's eight view fields from its required view in the constructor
 * and sets them back to null in unbind. No click listeners are attached here, because the activity
 * registers itself on the back view in onCreate.
 */
package com.solrera.oilcivil.ui.result;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.solrera.oilcivil.R;

public class ResultDetailActivityUnbinder<T extends ResultDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws if its view is absent or of another type, so the layout must contain all
   * eight ids.
   */
  public ResultDetailActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.tvBack = finder.findRequiredViewAsType(source, R.id.tvBack, "field 'tvBack'", TextView.class);
    target.rootView = finder.findRequiredViewAsType(source, R.id.activity_result_detail, "field 'rootView'", LinearLayout.class);
    target.tvTMP = finder.findRequiredViewAsType(source, R.id.tvTMP, "field 'tvTMP'", TextView.class);
    target.tvHEA = finder.findRequiredViewAsType(source, R.id.tvHEA, "field 'tvHEA'", TextView.class);
    target.tvDate = finder.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvSample = finder.findRequiredViewAsType(source, R.id.tvSample, "field 'tvSample'", TextView.class);
    target.tvResult = finder.findRequiredViewAsType(source, R.id.tvResult, "field 'tvResult'", TextView.class);
    target.tvTip = finder.findRequiredViewAsType(source, R.id.tvTip, "field 'tvTip'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Clearing target makes a second unbind throw instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.tvBack = null;
    target.rootView = null;
    target.tvTMP = null;
    target.tvHEA = null;
    target.tvDate = null;
    target.tvSample = null;
    target.tvResult = null;
    target.tvTip = null;

    this.target = null;
  }
}
