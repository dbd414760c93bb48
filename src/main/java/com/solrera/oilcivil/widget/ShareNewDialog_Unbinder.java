/*
 * Connects a ShareNewDialog to its layout. The constructor looks up six views in source, stores
 * five of them in the dialog's fields, and gives all six a debounced click listener that calls the
 * dialog's onClick(View). It also keeps its own reference to each view. unbind() undoes both
 * halves and works once per binder: it clears target at the end and throws if called again.
 */
package com.solrera.oilcivil.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solrera.oilcivil.R;

/**
 * Binds five fields of ShareNewDialog and six click targets, all routed to onClick(View).
 */
public class ShareNewDialog_Unbinder<T extends ShareNewDialog> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(), which uses null here to detect a second call.
   */
  protected T target;

  /**
   * The binder keeps each bound view itself, so unbind() can still reach it after the dialog's
   * fields are cleared.
   */
  private View cancelView;

  private View qqView;

  private View wxView;

  private View wxCircleView;

  private View qqZoneView;

  private View wxCollectView;

  public ShareNewDialog_Unbinder(T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView throws, quoting the description, when the layout lacks the id; castView
    // fails when the view is not a TextView, so a mismatched layout fails at bind time.
    view = finder.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onClick'");
    target.tvCancel = finder.castView(view, R.id.tvCancel, "field 'tvCancel'", TextView.class);
    cancelView = view;
    // The debouncing listener turns a burst of taps into one onClick call; onClick tells the six
    // views apart by the View it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.qqBtn, "field 'qqBtn' and method 'onClick'");
    target.qqBtn = finder.castView(view, R.id.qqBtn, "field 'qqBtn'", Button.class);
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.wxBtn, "field 'wxBtn' and method 'onClick'");
    target.wxBtn = finder.castView(view, R.id.wxBtn, "field 'wxBtn'", Button.class);
    wxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.wxCircleBtn, "field 'wxCircleBtn' and method 'onClick'");
    target.wxCircleBtn = finder.castView(view, R.id.wxCircleBtn, "field 'wxCircleBtn'", Button.class);
    wxCircleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.qqZoneBtn, "field 'qqZoneBtn' and method 'onClick'");
    target.qqZoneBtn = finder.castView(view, R.id.qqZoneBtn, "field 'qqZoneBtn'", Button.class);
    qqZoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The dialog has no field for wxCollectBtn, so this view is found but never cast. It still
    // needs its listener cleared in unbind().
    view = finder.findRequiredView(source, R.id.wxCollectBtn, "method 'onClick'");
    wxCollectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCancel = null;
    target.qqBtn = null;
    target.wxBtn = null;
    target.wxCircleBtn = null;
    target.qqZoneBtn = null;

    // Removing the listener drops the anonymous class's reference to target, so the views no
    // longer keep the dialog reachable.
    cancelView.setOnClickListener(null);
    cancelView = null;
    qqView.setOnClickListener(null);
    qqView = null;
    wxView.setOnClickListener(null);
    wxView = null;
    wxCircleView.setOnClickListener(null);
    wxCircleView = null;
    qqZoneView.setOnClickListener(null);
    qqZoneView = null;
    wxCollectView.setOnClickListener(null);
    wxCollectView = null;

    // This is cleared last, so the guard above trips only after a full unbind.
    this.target = null;
  }
}
