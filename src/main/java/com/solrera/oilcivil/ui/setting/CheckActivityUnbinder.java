/*
 * Binds the views of a CheckActivity layout to the activity's fields, sends their clicks to its
 * onClick, and undoes both on request. The constructor runs once per binding. For each id it looks
 * the view up in source through the Finder and stores it on the target where the activity has a
 * field. Where the view takes clicks, it also keeps the view privately and attaches a debouncing
 * listener that forwards to target.onClick. unbind reverses this by clearing the target's fields,
 * detaching every listener and dropping the target, and it may run only once.
 */
package com.solrera.oilcivil.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solrera.oilcivil.R;

public class CheckActivityUnbinder<T extends CheckActivity> implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  protected T target;

  /**
   * Each private view field keeps a view that was given a click listener, so unbind can detach the
   * listener even from views the activity holds no field for.
   */
  private View viewTvBack;

  private View viewBtnCheck365;

  private View viewBtnCheck450;

  private View viewBtnCheck537;

  private View viewBtnGet;

  private View viewBtnBattery;

  private View viewTvBattery;

  private View viewBtnOld;

  private View viewBtn365;

  private View viewBtn537;

  private View viewBtn450;

  private View viewBtnCloseLight;

  /**
   * Every lookup uses findRequiredView or findRequiredViewAsType, which throw when the id is
   * absent from source, so a layout lacking any of these ids stops binding at that id.
   */
  public CheckActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
		// The description string is used only in the error thrown when the view is missing or of
		// the wrong type.
		view = finder.findRequiredView(source, R.id.tvBack, "field 'tvBack' and method 'onClick'");
	    target.tvBack = finder.castView(view, R.id.tvBack, "field 'tvBack'", TextView.class);
	    viewTvBack = view;
	    // DebouncingOnClickListener lets one click through and drops clicks that arrive before the
	    // next main-thread frame, so a double tap calls onClick once; the clicked view is passed
	    // on unchanged.
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    view = finder.findRequiredView(source, R.id.btnCheck365, "field 'btnCheck365' and method 'onClick'");
	    target.btnCheck365 = finder.castView(view, R.id.btnCheck365, "field 'btnCheck365'", Button.class);
	    viewBtnCheck365 = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    view = finder.findRequiredView(source, R.id.btnCheck450, "field 'btnCheck450' and method 'onClick'");
	    target.btnCheck450 = finder.castView(view, R.id.btnCheck450, "field 'btnCheck450'", Button.class);
	    viewBtnCheck450 = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    view = finder.findRequiredView(source, R.id.btnCheck537, "field 'btnCheck537' and method 'onClick'");
	    target.btnCheck537 = finder.castView(view, R.id.btnCheck537, "field 'btnCheck537'", Button.class);
	    viewBtnCheck537 = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    // rootView and tvResult are found and cast in one call and get no click listener, so
	    // unbind has nothing to detach for them; rootView is found under the activity_check id
	    // rather than an id of its own name.
	    target.rootView = finder.findRequiredViewAsType(source, R.id.activity_check, "field 'rootView'", LinearLayout.class);
	    target.tvResult = finder.findRequiredViewAsType(source, R.id.tvResult, "field 'tvResult'", TextView.class);
	    view = finder.findRequiredView(source, R.id.btnGet, "field 'btnGet' and method 'onClick'");
	    target.btnGet = finder.castView(view, R.id.btnGet, "field 'btnGet'", Button.class);
	    viewBtnGet = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    view = finder.findRequiredView(source, R.id.btnBattery, "field 'btnBattery' and method 'onClick'");
	    target.btnBattery = finder.castView(view, R.id.btnBattery, "field 'btnBattery'", Button.class);
	    viewBtnBattery = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    view = finder.findRequiredView(source, R.id.tvBattery, "field 'tvBattery' and method 'onClick'");
	    target.tvBattery = finder.castView(view, R.id.tvBattery, "field 'tvBattery'", TextView.class);
	    viewTvBattery = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    // From here on the views are bound for clicks only: the activity gets no field for btnOld,
	    // btn365, btn537, btn450 or btnCloseLight, and the private field is the only reference
	    // kept.
	    view = finder.findRequiredView(source, R.id.btnOld, "method 'onClick'");
	    viewBtnOld = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    view = finder.findRequiredView(source, R.id.btn365, "method 'onClick'");
	    viewBtn365 = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    view = finder.findRequiredView(source, R.id.btn537, "method 'onClick'");
	    viewBtn537 = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    view = finder.findRequiredView(source, R.id.btn450, "method 'onClick'");
	    viewBtn450 = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    view = finder.findRequiredView(source, R.id.btnCloseLight, "method 'onClick'");
	    viewBtnCloseLight = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });

  }

  /**
   * Clearing the fields drops the activity's references to its views, and removing the listeners
   * drops the anonymous listeners that hold the target.
   */
  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of touching listeners again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.tvBack = null;
	    target.btnCheck365 = null;
	    target.btnCheck450 = null;
	    target.btnCheck537 = null;
	    target.rootView = null;
	    target.tvResult = null;
	    target.btnGet = null;
	    target.btnBattery = null;
	    target.tvBattery = null;

		// Listeners are removed after the target's fields are cleared, through the private copies
		// that still hold each view; this is why those copies are kept apart from the target's
		// fields.
		viewTvBack.setOnClickListener(null);
		viewTvBack = null;
		viewBtnCheck365.setOnClickListener(null);
		viewBtnCheck365 = null;
		viewBtnCheck450.setOnClickListener(null);
		viewBtnCheck450 = null;
		viewBtnCheck537.setOnClickListener(null);
		viewBtnCheck537 = null;
		viewBtnGet.setOnClickListener(null);
		viewBtnGet = null;
		viewBtnBattery.setOnClickListener(null);
		viewBtnBattery = null;
		viewTvBattery.setOnClickListener(null);
		viewTvBattery = null;
		viewBtnOld.setOnClickListener(null);
		viewBtnOld = null;
		viewBtn365.setOnClickListener(null);
		viewBtn365 = null;
		viewBtn537.setOnClickListener(null);
		viewBtn537 = null;
		viewBtn450.setOnClickListener(null);
		viewBtn450 = null;
		viewBtnCloseLight.setOnClickListener(null);
		viewBtnCloseLight = null;
		// Clearing target last marks this binder as used, so any later unbind throws.
		this.target = null;
  }
}
