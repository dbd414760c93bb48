/*
 * Extends the swipe-to-refresh layout so that a drag moving far enough sideways is left to its
 * children instead of being intercepted by the layout.
 */
package com.solrera.oilcivil.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public class RefreshLayout extends SwipyRefreshLayout {
    private int touchSlop; // 认为是滚动的最小距离
    private float touchDownX; // 按下时的X值

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getAction() is compared unmasked, so only ACTION_DOWN resets touchDownX. A second
        // finger's pointer-down does not match.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float differX = Math.abs(moveX - touchDownX);
                // The limit is the system touch slop plus a fixed 60 pixels, not scaled by
                // density.
                if (differX > touchSlop + 60) { // 横向滑动距离超过阈值
                    return false; // 不拦截事件，交给子控件处理
                }
        }
        // Every other case, including a small move, goes to the parent's usual interception.
        return super.onInterceptTouchEvent(ev);
    }
}
