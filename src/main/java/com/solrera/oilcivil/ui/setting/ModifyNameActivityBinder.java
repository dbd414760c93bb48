/*
 * Attaches the ModifyNameActivity screen's views to that activity: the back, title and save text
 * views, the root layout and the etModify edit field. Each of the three text views gets a
 * debouncing click listener that forwards to the activity's single onClick. The binder keeps its
 * own reference to each of those views, so unbind can still remove the listeners after it has
 * nulled the target's fields. unbind may run only once; afterwards neither the target nor this
 * binder holds any view.
 */
package com.solrera.oilcivil.ui.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solrera.oilcivil.R;

public class ModifyNameActivityBinder<T extends ModifyNameActivity> implements Unbinder {
  protected T target;

  private View backView;

  private View titleView;

  private View saveView;

  public ModifyNameActivityBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Throws if source has no tvBack view; the quoted text names the field and the method in that
    // error.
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
    target.rootView = finder.findRequiredViewAsType(source, R.id.activity_modify_name, "field 'rootView'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.tvSave, "field 'tvSave' and method 'onClick'");
    // castView fails if tvSave is not a TextView, so a layout change to another widget type must
    // be matched in the activity's field type.
    target.tvSave = finder.castView(view, R.id.tvSave, "field 'tvSave'", TextView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.etModify = finder.findRequiredViewAsType(source, R.id.etModify, "field 'etModify'", EditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvBack = null;
    target.tvTitle = null;
    target.rootView = null;
    target.tvSave = null;
    target.etModify = null;

    backView.setOnClickListener(null);
    backView = null;
    titleView.setOnClickListener(null);
    titleView = null;
    saveView.setOnClickListener(null);
    saveView = null;

    this.target = null;
  }
}
