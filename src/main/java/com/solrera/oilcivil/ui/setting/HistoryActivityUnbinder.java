/*
 * Binds a HistoryActivity to its list, pull-to-refresh layout, drawer and filter panel, and
 * releases them in unbind. The filter panel is made of checkboxes, radio groups, time fields and a
 * confirm button. The constructor sets 24 fields on the activity. Eight of those views also get a
 * debounced click listener that forwards the clicked view to the activity's single onClick, and
 * those eight are kept in private fields. unbind clears every field on the activity, detaches the
 * eight listeners and drops the target, and it throws if called a second time.
 */
package com.solrera.oilcivil.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.widget.CustomDrawerLayout;

public class HistoryActivityUnbinder<T extends HistoryActivity> implements Unbinder {
  protected T target;

  /**
   * Private view fields exist only for views that get a click listener, so unbind can detach each
   * one.
   */
  private View viewTvBack;

  private View viewTvTitle;

  private View viewTvStartTime;

  private View viewTvEndTime;

  private View viewLayoutSample;

  private View viewLayoutResult;

  private View viewLayoutTime;

  private View viewBtnFilterSure;

  /**
   * Views are looked up in source one at a time in this order; a missing or wrongly typed view
   * makes the Finder throw at that lookup, leaving the fields set so far on the activity and
   * returning no binder.
   */
  public HistoryActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
		view = finder.findRequiredView(source, R.id.tvBack, "field 'tvBack' and method 'onClick'");
	    target.tvBack = finder.castView(view, R.id.tvBack, "field 'tvBack'", TextView.class);
	    viewTvBack = view;
	    // Each click listener is debounced, so a second tap before the next frame is dropped, and
	    // it passes the clicked view on unchanged.
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    target.mListView = finder.findRequiredViewAsType(source, R.id.mListView, "field 'mListView'", ListView.class);
	    // mRefreshLayout is typed as SwipyRefreshLayout and mDrawerLayout as CustomDrawerLayout; a
	    // view of another class under these ids fails the cast with an error naming the field.
	    target.mRefreshLayout = finder.findRequiredViewAsType(source, R.id.mRefreshLayout, "field 'mRefreshLayout'", SwipyRefreshLayout.class);
	    // rootView is found under the activity_history id and mDrawerLayout under the drawer id,
	    // so these field names do not match their ids.
	    target.rootView = finder.findRequiredViewAsType(source, R.id.activity_history, "field 'rootView'", LinearLayout.class);
	    target.mDrawerLayout = finder.findRequiredViewAsType(source, R.id.drawer, "field 'mDrawerLayout'", CustomDrawerLayout.class);
	    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle' and method 'onClick'");
	    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'", TextView.class);
	    viewTvTitle = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    target.rightLayout = finder.findRequiredViewAsType(source, R.id.rightLayout, "field 'rightLayout'", LinearLayout.class);
	    // btnFilter is bound as a CheckBox, not a Button, and like the checkboxes and radio groups
	    // below it gets no click listener here.
	    target.btnFilter = finder.findRequiredViewAsType(source, R.id.btnFilter, "field 'btnFilter'", CheckBox.class);
	    target.cbResult = finder.findRequiredViewAsType(source, R.id.cbResult, "field 'cbResult'", CheckBox.class);
	    target.cbSample = finder.findRequiredViewAsType(source, R.id.cbSample, "field 'cbSample'", CheckBox.class);
	    target.rgResult = finder.findRequiredViewAsType(source, R.id.rgResult, "field 'rgResult'", RadioGroup.class);
	    target.rgSample = finder.findRequiredViewAsType(source, R.id.rgSample, "field 'rgSample'", RadioGroup.class);
	    target.rgTime = finder.findRequiredViewAsType(source, R.id.rgTime, "field 'rgTime'", RadioGroup.class);
	    target.cbTime = finder.findRequiredViewAsType(source, R.id.cbTime, "field 'cbTime'", CheckBox.class);
	    // btnStartTime and btnEndTime are bound as fields only; the clickable start and end times
	    // are the tvStartTime and tvEndTime views bound next.
	    target.btnStartTime = finder.findRequiredViewAsType(source, R.id.btnStartTime, "field 'btnStartTime'", Button.class);
	    target.btnEndTime = finder.findRequiredViewAsType(source, R.id.btnEndTime, "field 'btnEndTime'", Button.class);
	    view = finder.findRequiredView(source, R.id.tvStartTime, "field 'tvStartTime' and method 'onClick'");
	    target.tvStartTime = finder.castView(view, R.id.tvStartTime, "field 'tvStartTime'", TextView.class);
	    viewTvStartTime = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    view = finder.findRequiredView(source, R.id.tvEndTime, "field 'tvEndTime' and method 'onClick'");
	    target.tvEndTime = finder.castView(view, R.id.tvEndTime, "field 'tvEndTime'", TextView.class);
	    viewTvEndTime = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    target.time1 = finder.findRequiredViewAsType(source, R.id.time1, "field 'time1'", LinearLayout.class);
	    target.time2 = finder.findRequiredViewAsType(source, R.id.time2, "field 'time2'", LinearLayout.class);
	    // layoutSample, layoutResult and layoutTime are RelativeLayouts that take clicks as whole
	    // rows.
	    view = finder.findRequiredView(source, R.id.layoutSample, "field 'layoutSample' and method 'onClick'");
	    target.layoutSample = finder.castView(view, R.id.layoutSample, "field 'layoutSample'", RelativeLayout.class);
	    viewLayoutSample = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    view = finder.findRequiredView(source, R.id.layoutResult, "field 'layoutResult' and method 'onClick'");
	    target.layoutResult = finder.castView(view, R.id.layoutResult, "field 'layoutResult'", RelativeLayout.class);
	    viewLayoutResult = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    view = finder.findRequiredView(source, R.id.layoutTime, "field 'layoutTime' and method 'onClick'");
	    target.layoutTime = finder.castView(view, R.id.layoutTime, "field 'layoutTime'", RelativeLayout.class);
	    viewLayoutTime = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });
	    view = finder.findRequiredView(source, R.id.btnFilterSure, "field 'btnFilterSure' and method 'onClick'");
	    target.btnFilterSure = finder.castView(view, R.id.btnFilterSure, "field 'btnFilterSure'", Button.class);
	    viewBtnFilterSure = view;
	    view.setOnClickListener(new DebouncingOnClickListener() {
	      @Override
	      public void doClick(View p0) {
	        target.onClick(p0);
	      }
	    });

  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is null after a first unbind, so a repeat call fails here before any listener is
    // touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.tvBack = null;
	    target.mListView = null;
	    target.mRefreshLayout = null;
	    target.rootView = null;
	    target.mDrawerLayout = null;
	    target.tvTitle = null;
	    target.rightLayout = null;
	    target.btnFilter = null;
	    target.cbResult = null;
	    target.cbSample = null;
	    target.rgResult = null;
	    target.rgSample = null;
	    target.rgTime = null;
	    target.cbTime = null;
	    target.btnStartTime = null;
	    target.btnEndTime = null;
	    target.tvStartTime = null;
	    target.tvEndTime = null;
	    target.time1 = null;
	    target.time2 = null;
	    target.layoutSample = null;
	    target.layoutResult = null;
	    target.layoutTime = null;
	    target.btnFilterSure = null;

		// Listeners are detached through the private copies, which still point to the views after
		// the activity's fields were nulled above.
		viewTvBack.setOnClickListener(null);
		viewTvBack = null;
		viewTvTitle.setOnClickListener(null);
		viewTvTitle = null;
		viewTvStartTime.setOnClickListener(null);
		viewTvStartTime = null;
		viewTvEndTime.setOnClickListener(null);
		viewTvEndTime = null;
		viewLayoutSample.setOnClickListener(null);
		viewLayoutSample = null;
		viewLayoutResult.setOnClickListener(null);
		viewLayoutResult = null;
		viewLayoutTime.setOnClickListener(null);
		viewLayoutTime = null;
		viewBtnFilterSure.setOnClickListener(null);
		viewBtnFilterSure = null;
		// Nulling target last is what makes a later unbind throw.
		this.target = null;
  }
}
