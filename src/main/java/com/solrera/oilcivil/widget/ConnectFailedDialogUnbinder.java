/*
 * Binds a ConnectFailedDialog's three text views and sends taps on its confirm view to the
 * dialog's onClick. The constructor fills the target's fields through the Finder. unbind reverses
 * that: it nulls those fields, detaches the click listener and drops the target, so it can run
 * only once.
 */
package com.solrera.oilcivil.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solrera.oilcivil.R;

public class ConnectFailedDialogUnbinder<T extends ConnectFailedDialog> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener without looking the view up again.
   */
  private View sureView;

  public ConnectFailedDialogUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The description string is only used to name this binding in the error raised when no view
    // has this id.
    view = finder.findRequiredView(source, R.id.tvSure, "field 'tvSure' and method 'onClick'");
    target.tvSure = finder.castView(view, R.id.tvSure, "field 'tvSure'", TextView.class);
    sureView = view;
    // The debouncing listener drops a tap that arrives while an earlier one is still being
    // handled, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvContent = finder.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end of unbind, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvSure = null;
    target.tvTitle = null;
    target.tvContent = null;

    // Detaching the listener stops the view from holding the anonymous listener, which references
    // the target.
    sureView.setOnClickListener(null);
    sureView = null;

    this.target = null;
  }
}
