/*
 * Binds the preview screen's views into its fields and routes taps on the back and share views to
 * its onClick, then undoes all of this in unbind. The constructor does the lookups, so binding is
 * complete as soon as the object exists. unbind may run only once.
 */
package com.solrera.oilcivil.ui.main.share;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solrera.oilcivil.R;

public class PreviewActivityUnbinder<T extends PreviewActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the click listeners; the share view has no matching field on
   * the activity.
   */
  private View tvBackView;

  private View tvShareView;

  public PreviewActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The back view serves both as a field and as a click source, so one lookup feeds both uses.
    view = finder.findRequiredView(source, R.id.tvBack, "field 'tvBack' and method 'onClick'");
    target.tvBack = finder.castView(view, R.id.tvBack, "field 'tvBack'", TextView.class);
    tvBackView = view;
    // The debouncing listener drops repeated taps that arrive in quick succession before
    // forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rootView = finder.findRequiredViewAsType(source, R.id.activity_preview, "field 'rootView'", LinearLayout.class);
    target.webView = finder.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.mProgressBar = finder.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    view = finder.findRequiredView(source, R.id.tvShare, "method 'onClick'");
    tvShareView = view;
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
    // A second call throws here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.tvBack = null;
    target.rootView = null;
    target.webView = null;
    target.mProgressBar = null;

    // Listeners are removed so the views no longer hold a reference back to the activity.
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    tvShareView.setOnClickListener(null);
    tvShareView = null;

    this.target = null;
  }
}
