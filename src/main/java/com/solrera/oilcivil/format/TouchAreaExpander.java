/*
 * Enlarges a view's touch area by attaching a TouchDelegate to its parent.
 */
package com.solrera.oilcivil.format;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class TouchAreaExpander {

    public static void expandTouchArea(final View bigView, final int top, final int bottom,
                                       final int left, final int right) {
        ((View) bigView.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                bigView.setEnabled(true);
                // The hit rect is in the parent's coordinates. Each edge is pushed out by its
                // pixel amount, such as a top of 20 moving r.top from 100 to 80.
                bigView.getHitRect(r);
                r.top -= top;
                r.bottom += bottom;
                r.left -= left;
                r.right += right;
                // A parent holds one TouchDelegate, so this replaces any delegate set earlier for
                // a sibling.
                TouchDelegate touchDelegate = new TouchDelegate(r, bigView);
                if (View.class.isInstance(bigView.getParent())) {
                    ((View) bigView.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

}
