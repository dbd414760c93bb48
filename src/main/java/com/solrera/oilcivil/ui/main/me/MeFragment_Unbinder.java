/*
 * Fills MeFragment's view fields from a source view and routes six clickable views to
 * MeFragment.onClick; unbind undoes both. findRequiredView and findRequiredViewAsType fail when an
 * id is missing or has the wrong type, so the layout must contain every id used here. Each
 * clickable view is also kept in its own field, so unbind can detach its listener. The target
 * reference is held until unbind, which can succeed only once.
 */
package com.solrera.oilcivil.ui.main.me;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solrera.oilcivil.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeFragment_Unbinder<T extends MeFragment> implements Unbinder {
  /**
   * This is set to null at the end of unbind; a null target marks the bindings as released and
   * makes a second unbind throw.
   */
  protected T target;

  private View settingView;

  private View exitView;

  private View historyView;

  private View headView;

  private View collectView;

  private View qqContactView;

  public MeFragment_Unbinder(final T target, Finder finder, Object source) {
    this.target = target;

    // Temporary variable that holds each clickable view between its lookup, its cast and its
    // listener set-up.
    View view;
    target.cbAbout = finder.findRequiredViewAsType(source, R.id.cbAbout, "field 'cbAbout'", CheckBox.class);
    target.layoutAboutProduct = finder.findRequiredViewAsType(source, R.id.layoutAboutProduct, "field 'layoutAboutProduct'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.tvSetting, "field 'tvSetting' and method 'onClick'");
    target.tvSetting = finder.castView(view, R.id.tvSetting, "field 'tvSetting'", TextView.class);
    settingView = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a quick double
    // tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tvExit, "field 'tvExit' and method 'onClick'");
    target.tvExit = finder.castView(view, R.id.tvExit, "field 'tvExit'", TextView.class);
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // line is bound as a plain View, so it needs no cast.
    target.line = finder.findRequiredView(source, R.id.line, "field 'line'");
    view = finder.findRequiredView(source, R.id.tvHistory, "field 'tvHistory' and method 'onClick'");
    target.tvHistory = finder.castView(view, R.id.tvHistory, "field 'tvHistory'", TextView.class);
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The head id fills the ivHead field, so the field name and the id differ here.
    view = finder.findRequiredView(source, R.id.head, "field 'ivHead' and method 'onClick'");
    target.ivHead = finder.castView(view, R.id.head, "field 'ivHead'", CircleImageView.class);
    headView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvName = finder.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    view = finder.findRequiredView(source, R.id.tvCollect, "field 'tvCollect' and method 'onClick'");
    target.tvCollect = finder.castView(view, R.id.tvCollect, "field 'tvCollect'", TextView.class);
    collectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tvQQContact, "field 'tvQQContact' and method 'onClick'");
    target.tvQQContact = finder.castView(view, R.id.tvQQContact, "field 'tvQQContact'", TextView.class);
    qqContactView = view;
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
    // A second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Setting the fragment's view fields to null lets a destroyed view hierarchy be collected
    // while the fragment itself lives on.
    target.cbAbout = null;
    target.layoutAboutProduct = null;
    target.tvSetting = null;
    target.tvExit = null;
    target.line = null;
    target.tvHistory = null;
    target.ivHead = null;
    target.tvName = null;
    target.tvCollect = null;
    target.tvQQContact = null;

    // Listeners are removed from the kept views so that they no longer reach the target through
    // onClick.
    settingView.setOnClickListener(null);
    settingView = null;
    exitView.setOnClickListener(null);
    exitView = null;
    historyView.setOnClickListener(null);
    historyView = null;
    headView.setOnClickListener(null);
    headView = null;
    collectView.setOnClickListener(null);
    collectView = null;
    qqContactView.setOnClickListener(null);
    qqContactView = null;

    this.target = null;
  }
}
