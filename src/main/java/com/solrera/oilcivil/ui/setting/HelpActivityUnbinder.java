/*
 * Connects a HelpActivity to its back button, root layout, web view and progress bar, and undoes
 * this in unbind. Only tvBack gets a debounced click listener that forwards to the activity's
 * onClick, so only tvBack is kept in a private field. The other views are just found, cast and
 * stored on the activity.
 */
package com.solrera.oilcivil.ui.setting;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solrera.oilcivil.R;

public class HelpActivityUnbinder<T extends HelpActivity> implements Unbinder {
  protected T target;

  private View viewTvBack;

  public HelpActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
		view = finder.findRequiredView(source, R.id.tvBack, "field 'tvBack' and method 'onClick'");
	    target.tvBack = finder.castView(view, R.id.tvBack, "field 'tvBack'", TextView.class);
	    viewTvBack = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    target.rootView = finder.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
	    target.webView = finder.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
	    // The progress bar is found under the progress id but stored in mProgressBar.
	    target.mProgressBar = finder.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.tvBack = null;
	    target.rootView = null;
	    target.webView = null;
	    target.mProgressBar = null;

		viewTvBack.setOnClickListener(null);
		viewTvBack = null;
		this.target = null;
  }
}
