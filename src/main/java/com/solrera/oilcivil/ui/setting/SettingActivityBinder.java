/*
 * Attaches the settings screen's views to a SettingActivity. The binder fills thirteen fields,
 * from the title and share views through the new-message switch, cache and version labels to
 * tvSuggestion. Eight views get debouncing click listeners that all forward to the activity's one
 * onClick, so the activity must distinguish them by the view it receives. The binder holds its own
 * reference to each clickable view, so unbind can detach the listeners after nulling the target's
 * fields. unbind may be called once; a second call throws.
 */
package com.solrera.oilcivil.ui.setting;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solrera.oilcivil.R;

public class SettingActivityBinder<T extends SettingActivity> implements Unbinder {
  protected T target;

  /**
   * These are the binder's own copies of the clickable views, which unbind uses to remove
   * listeners. For rlFirmWareUpgrade this is the only reference kept anywhere.
   */
  private View shareView;

  private View feedbackView;

  private View clearCacheView;

  private View backView;

  private View layoutCheckView;

  private View checkView;

  private View suggestionView;

  private View firmWareUpgradeView;

  public SettingActivityBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Lookups that only fill a field, without a listener, use findRequiredViewAsType, which finds
    // and casts the view in one step.
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = finder.findRequiredView(source, R.id.tvShare, "field 'tvShare' and method 'onClick'");
    target.tvShare = finder.castView(view, R.id.tvShare, "field 'tvShare'", TextView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound as a field only; this binder attaches no listener to the switch.
    target.switchNewMsg = finder.findRequiredViewAsType(source, R.id.switchNewMsg, "field 'switchNewMsg'", Switch.class);
    view = finder.findRequiredView(source, R.id.tvFeedback, "field 'tvFeedback' and method 'onClick'");
    target.tvFeedback = finder.castView(view, R.id.tvFeedback, "field 'tvFeedback'", TextView.class);
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tvClearCache, "field 'tvClearCache' and method 'onClick'");
    // Despite its tv prefix, tvClearCache must be a RelativeLayout in the layout, or castView
    // fails.
    target.tvClearCache = finder.castView(view, R.id.tvClearCache, "field 'tvClearCache'", RelativeLayout.class);
    clearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvCacheSize = finder.findRequiredViewAsType(source, R.id.tvCacheSize, "field 'tvCacheSize'", TextView.class);
    target.rootView = finder.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.tvBack, "field 'tvBack' and method 'onClick'");
    target.tvBack = finder.castView(view, R.id.tvBack, "field 'tvBack'", TextView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.layoutCheck, "field 'layoutCheck' and method 'onClick'");
    target.layoutCheck = finder.castView(view, R.id.layoutCheck, "field 'layoutCheck'", RelativeLayout.class);
    layoutCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvAppVersion = finder.findRequiredViewAsType(source, R.id.tvAppVersion, "field 'tvAppVersion'", TextView.class);
    target.tvFirmVersion = finder.findRequiredViewAsType(source, R.id.tvFirmVersion, "field 'tvFirmVersion'", TextView.class);
    view = finder.findRequiredView(source, R.id.tvCheck, "field 'tvCheck' and method 'onClick'");
    target.tvCheck = finder.castView(view, R.id.tvCheck, "field 'tvCheck'", TextView.class);
    checkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tvSuggestion, "field 'tvSuggestion' and method 'onClick'");
    target.tvSuggestion = finder.castView(view, R.id.tvSuggestion, "field 'tvSuggestion'", TextView.class);
    suggestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // rlFirmWareUpgrade has no target field, so only the method is named in the error text.
    // firmWareUpgradeView is then the sole handle for detaching its listener.
    view = finder.findRequiredView(source, R.id.rlFirmWareUpgrade, "method 'onClick'");
    firmWareUpgradeView = view;
    // Each listener captures target, so removing it in unbind is what releases the activity from
    // the view's side.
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

    // Fields are cleared first. The listeners below are still reachable through the binder's own
    // references, so the two groups could run in either order.
    target.tvTitle = null;
    target.tvShare = null;
    target.switchNewMsg = null;
    target.tvFeedback = null;
    target.tvClearCache = null;
    target.tvCacheSize = null;
    target.rootView = null;
    target.tvBack = null;
    target.layoutCheck = null;
    target.tvAppVersion = null;
    target.tvFirmVersion = null;
    target.tvCheck = null;
    target.tvSuggestion = null;

    shareView.setOnClickListener(null);
    shareView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    clearCacheView.setOnClickListener(null);
    clearCacheView = null;
    backView.setOnClickListener(null);
    backView = null;
    layoutCheckView.setOnClickListener(null);
    layoutCheckView = null;
    checkView.setOnClickListener(null);
    checkView = null;
    suggestionView.setOnClickListener(null);
    suggestionView = null;
    // Without this step the upgrade row would keep a listener that references the activity, since
    // the activity has no field pointing at that row.
    firmWareUpgradeView.setOnClickListener(null);
    firmWareUpgradeView = null;

    this.target = null;
  }
}
