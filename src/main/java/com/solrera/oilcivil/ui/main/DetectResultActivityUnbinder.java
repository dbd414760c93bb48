/*
 * Finds DetectResultActivity's eight views by id and stores them in its fields. Back, share and
 * detail also get debounced listeners that all call the activity's onClick, which tells them apart
 * by view id. unbind reverses both steps and may run only once.
 */
package com.solrera.oilcivil.ui.main;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solrera.oilcivil.R;
import com.solrera.oilcivil.widget.OilCircleAnimationView;
import com.solrera.oilcivil.widget.OilResultView;

/**
 * Binds DetectResultActivity's views; tvBack, btnShare and btnDetail send their clicks to
 * onClick(View).
 */
public class DetectResultActivityUnbinder<T extends DetectResultActivity> implements Unbinder {
  protected T target;

  /**
   * These hold the three clickable views separately from the target's fields, which unbind nulls
   * before removing the listeners.
   */
  private View backView;

  private View shareView;

  private View detailView;

  public DetectResultActivityUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.rootView = finder.findRequiredViewAsType(source, R.id.activity_detect_result, "field 'rootView'", LinearLayout.class);
    // findRequiredView throws if the layout lacks the id, and castView checks the type before the
    // field is set.
    view = finder.findRequiredView(source, R.id.tvBack, "field 'tvBack' and method 'onClick'");
    target.tvBack = finder.castView(view, R.id.tvBack, "field 'tvBack'", TextView.class);
    backView = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks before calling onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTip1 = finder.findRequiredViewAsType(source, R.id.tvTip1, "field 'tvTip1'", TextView.class);
    target.tvTip2 = finder.findRequiredViewAsType(source, R.id.tvTip2, "field 'tvTip2'", TextView.class);
    view = finder.findRequiredView(source, R.id.btnShare, "field 'btnShare' and method 'onClick'");
    // btnShare is cast to TextView while btnDetail below is cast to Button, so each id must be at
    // least that type in the layout.
    target.btnShare = finder.castView(view, R.id.btnShare, "field 'btnShare'", TextView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btnDetail, "field 'btnDetail' and method 'onClick'");
    target.btnDetail = finder.castView(view, R.id.btnDetail, "field 'btnDetail'", Button.class);
    detailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The result and animation views get no listener; they are only found, type checked and
    // stored.
    target.oilResultView = finder.findRequiredViewAsType(source, R.id.oilResultView, "field 'oilResultView'", OilResultView.class);
    target.animationView = finder.findRequiredViewAsType(source, R.id.animationView, "field 'animationView'", OilCircleAnimationView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is null after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.tvBack = null;
    target.tvTip1 = null;
    target.tvTip2 = null;
    target.btnShare = null;
    target.btnDetail = null;
    target.oilResultView = null;
    target.animationView = null;

    // The listeners hold target, so they are removed to keep the views from referencing the
    // activity.
    backView.setOnClickListener(null);
    backView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    detailView.setOnClickListener(null);
    detailView = null;

    this.target = null;
  }
}
