/*
 * Attaches the SuggestionActivity screen's views to that activity: the root layout, the
 * etSuggestion and etPhone inputs, a grid view and the btnSuggestion button. Clicks on
 * btnSuggestion and on the back view go through debouncing listeners to the activity's onClick.
 * unbind nulls the five fields, removes both listeners and clears target; calling it again throws.
 */
package com.solrera.oilcivil.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solrera.oilcivil.R;

public class SuggestionActivityBinder<T extends SuggestionActivity> implements Unbinder {
  protected T target;

  private View btnSuggestionView;

  private View backView;

  public SuggestionActivityBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.rootView = finder.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    target.etSuggestion = finder.findRequiredViewAsType(source, R.id.etSuggestion, "field 'etSuggestion'", EditText.class);
    target.etPhone = finder.findRequiredViewAsType(source, R.id.etPhone, "field 'etPhone'", EditText.class);
    // The grid is bound as a field only; this binder sets no adapter or item listener on it.
    target.gridView = finder.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
    view = finder.findRequiredView(source, R.id.btnSuggestion, "field 'btnSuggestion' and method 'onClick'");
    target.btnSuggestion = finder.castView(view, R.id.btnSuggestion, "field 'btnSuggestion'", Button.class);
    btnSuggestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // tvBack has no field in this activity, so backView is the binder's only reference used to
    // detach its listener in unbind.
    view = finder.findRequiredView(source, R.id.tvBack, "method 'onClick'");
    backView = view;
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

    target.rootView = null;
    target.etSuggestion = null;
    target.etPhone = null;
    target.gridView = null;
    target.btnSuggestion = null;

    btnSuggestionView.setOnClickListener(null);
    btnSuggestionView = null;
    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
