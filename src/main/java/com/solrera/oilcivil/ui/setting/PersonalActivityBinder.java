/*
 * Attaches the personal screen's views to a PersonalActivity and forwards clicks on four of them
 * to the activity's onClick: the back text, the layoutPickHead row, the circular head image and
 * the layoutNickName row. The constructor binds each field and, for clickable views, attaches a
 * listener and keeps its own reference to the view. unbind reverses this: it nulls the six target
 * fields, detaches the four listeners and drops target. After that, another unbind throws.
 */
package com.solrera.oilcivil.ui.setting;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solrera.oilcivil.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonalActivityBinder<T extends PersonalActivity> implements Unbinder {
  protected T target;

  private View backView;

  private View layoutPickHeadView;

  private View headView;

  private View layoutNickNameView;

  public PersonalActivityBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.tvBack, "field 'tvBack' and method 'onClick'");
    target.tvBack = finder.castView(view, R.id.tvBack, "field 'tvBack'", TextView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.layoutPickHead, "field 'layoutPickHead' and method 'onClick'");
    target.layoutPickHead = finder.castView(view, R.id.layoutPickHead, "field 'layoutPickHead'", RelativeLayout.class);
    layoutPickHeadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rootView = finder.findRequiredViewAsType(source, R.id.activity_personal, "field 'rootView'", LinearLayout.class);
    // The layout id is head but the field is ivHead, so a rename on either side must keep this
    // pairing. castView fails if the view is not a CircleImageView.
    view = finder.findRequiredView(source, R.id.head, "field 'ivHead' and method 'onClick'");
    target.ivHead = finder.castView(view, R.id.head, "field 'ivHead'", CircleImageView.class);
    headView = view;
    // ButterKnife's debouncing listener drops a click that arrives before a previous click has
    // finished being dispatched, so rapid taps on the image do not all reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.layoutNickName, "field 'layoutNickName' and method 'onClick'");
    target.layoutNickName = finder.castView(view, R.id.layoutNickName, "field 'layoutNickName'", RelativeLayout.class);
    layoutNickNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // tvName is only bound as a field, so no listener is attached and unbind has nothing to detach
    // for it.
    target.tvName = finder.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvBack = null;
    target.layoutPickHead = null;
    target.rootView = null;
    target.ivHead = null;
    target.layoutNickName = null;
    target.tvName = null;

    backView.setOnClickListener(null);
    backView = null;
    layoutPickHeadView.setOnClickListener(null);
    layoutPickHeadView = null;
    headView.setOnClickListener(null);
    headView = null;
    layoutNickNameView.setOnClickListener(null);
    layoutNickNameView = null;

    this.target = null;
  }
}
