/*
 * Finds DetectFragment's four oil buttons and three other views by id and stores them in its
 * fields. Each of the four buttons calls the same onClick(View), which tells them apart by view
 * id. unbind nulls the fields and removes the four listeners, and it can run only once.
 */
package com.solrera.oilcivil.ui.main;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solrera.oilcivil.R;

/**
 * Binds DetectFragment's four oil buttons, root view, pick tip and oil layout; the four buttons
 * send their clicks to onClick(View).
 */
public class DetectFragmentUnbinder<T extends DetectFragment> implements Unbinder {
  protected T target;

  /**
   * Each button's view is kept apart from the target's field so unbind can still remove its
   * listener after the fields are cleared.
   */
  private View shiyongView;

  private View huashengView;

  private View ganlanView;

  private View zhimaView;

  public DetectFragmentUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id; castView then checks that it is a Button
    // before it is stored.
    view = finder.findRequiredView(source, R.id.rbShiyong, "field 'rbShiyong' and method 'onClick'");
    target.rbShiyong = finder.castView(view, R.id.rbShiyong, "field 'rbShiyong'", Button.class);
    shiyongView = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks; the same pattern is repeated
    // for each of the four buttons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rbHuasheng, "field 'rbHuasheng' and method 'onClick'");
    target.rbHuasheng = finder.castView(view, R.id.rbHuasheng, "field 'rbHuasheng'", Button.class);
    huashengView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rbGanlan, "field 'rbGanlan' and method 'onClick'");
    target.rbGanlan = finder.castView(view, R.id.rbGanlan, "field 'rbGanlan'", Button.class);
    ganlanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rbZhima, "field 'rbZhima' and method 'onClick'");
    target.rbZhima = finder.castView(view, R.id.rbZhima, "field 'rbZhima'", Button.class);
    zhimaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These three views get no click handler; they are only found, type checked and stored.
    target.rootView = finder.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
    target.tvPickTip = finder.findRequiredViewAsType(source, R.id.tvPickTip, "field 'tvPickTip'", TextView.class);
    target.oilLayout = finder.findRequiredViewAsType(source, R.id.oilLayout, "field 'oilLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target becomes null after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rbShiyong = null;
    target.rbHuasheng = null;
    target.rbGanlan = null;
    target.rbZhima = null;
    target.rootView = null;
    target.tvPickTip = null;
    target.oilLayout = null;

    // The listeners reference target, so they are cleared so that the views no longer keep the
    // fragment alive.
    shiyongView.setOnClickListener(null);
    shiyongView = null;
    huashengView.setOnClickListener(null);
    huashengView = null;
    ganlanView.setOnClickListener(null);
    ganlanView = null;
    zhimaView.setOnClickListener(null);
    zhimaView = null;

    this.target = null;
  }
}
