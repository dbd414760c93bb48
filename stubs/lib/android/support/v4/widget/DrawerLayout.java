// Stand-in for the Android support library's DrawerLayout, which no registry serves.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills itself with its content children and keeps each child whose layout_gravity is a side
 * (start, end, left, right) off that edge as a drawer. openDrawer and closeDrawer move a drawer
 * in or out at once; a horizontal drag pulls a drawer out from its edge or pushes an open one
 * back, and a tap beside an open drawer closes it. The listeners hear the slide, the opening and
 * closing, and the drag state.
 */
public class DrawerLayout extends ViewGroup {
    /**
     * Only idle and dragging exist here. The support library also has STATE_SETTLING, which this
     * stub never reports, because drawers jump straight into place.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;

    /** Room a drawer leaves on the other side at least. */
    private static final int MIN_DRAWER_MARGIN = 64; // dp
    /** Width of the edge strip a closed drawer is pulled from. */
    private static final int EDGE_SIZE = 20; // dp

    private final List<DrawerListener> listeners = new ArrayList<>();
    private final int minDrawerMargin;
    private final int edgeSize;
    private final int touchSlop;
    private int state = STATE_IDLE;
    private float downX, downY;
    private View draggedDrawer;
    private float dragStartOnScreen;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int gravity = Gravity.NO_GRAVITY;
        /** How much of the drawer shows, 0 to 1. */
        float onScreen;
        boolean open;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_gravity});
            gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(LayoutParams source) {
            super(source);
            gravity = source.gravity;
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        minDrawerMargin = (int) (MIN_DRAWER_MARGIN * density + 0.5f);
        edgeSize = (int) (EDGE_SIZE * density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    /**
     * Puts the drawer fully out at once, where the support library slides it out. A gravity with
     * no matching drawer fails inside settle with a NullPointerException, where the library throws
     * IllegalArgumentException.
     */
    public void openDrawer(int gravity) {
        settle(findDrawer(gravity), true);
    }

    public void closeDrawer(int gravity) {
        settle(findDrawer(gravity), false);
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && ((LayoutParams) drawer.getLayoutParams()).open;
    }

    /** Left or right for a drawer child, Gravity.NO_GRAVITY for content. */
    private int side(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawer(View child) {
        int side = side(child);
        return side == Gravity.LEFT || side == Gravity.RIGHT;
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && side(child) == side) {
                return child;
            }
        }
        return null;
    }

    /** Shows the drawer fully in or out, telling the listeners when it opened or closed. */
    private void settle(View drawer, boolean open) {
        LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
        setOnScreen(drawer, open ? 1f : 0f);
        setState(STATE_IDLE);
        if (lp.open != open) {
            lp.open = open;
            for (DrawerListener listener : new ArrayList<>(listeners)) {
                if (open) {
                    listener.onDrawerOpened(drawer);
                } else {
                    listener.onDrawerClosed(drawer);
                }
            }
        }
    }

    private void setOnScreen(View drawer, float onScreen) {
        LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
        if (lp.onScreen == onScreen) {
            return;
        }
        lp.onScreen = onScreen;
        requestLayout();
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerSlide(drawer, onScreen);
        }
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerStateChanged(newState);
        }
    }

    private View openDrawerView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && ((LayoutParams) child.getLayoutParams()).onScreen > 0) {
                return child;
            }
        }
        return null;
    }

    private static boolean isUnder(View view, float x, float y) {
        return x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
    }

    /**
     * Starts a drag once the finger has gone past the slop, more across than along: an open
     * drawer is pushed back from anywhere, a closed one pulled from its edge strip.
     */
    private boolean tryStartDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (dx <= touchSlop || dx <= dy) {
            return false;
        }
        View drawer = openDrawerView();
        if (drawer == null) {
            for (int i = 0; i < getChildCount() && drawer == null; i++) {
                View child = getChildAt(i);
                if ((side(child) == Gravity.LEFT && downX < edgeSize)
                        || (side(child) == Gravity.RIGHT && downX > getWidth() - edgeSize)) {
                    drawer = child;
                }
            }
        }
        if (drawer == null) {
            return false;
        }
        draggedDrawer = drawer;
        dragStartOnScreen = ((LayoutParams) drawer.getLayoutParams()).onScreen;
        downX = ev.getX();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setState(STATE_DRAGGING);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                draggedDrawer = null;
                // A touch beside an open drawer is the layout's: it closes the drawer.
                View open = openDrawerView();
                return open != null && !isUnder(open, downX, downY);
            case MotionEvent.ACTION_MOVE:
                return draggedDrawer != null || tryStartDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                draggedDrawer = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (draggedDrawer != null || tryStartDrag(ev)) {
                    float moved = (ev.getX() - downX) / draggedDrawer.getWidth();
                    float onScreen = dragStartOnScreen + (side(draggedDrawer) == Gravity.LEFT ? moved : -moved);
                    setOnScreen(draggedDrawer, Math.max(0f, Math.min(onScreen, 1f)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggedDrawer != null) {
                    // A released drawer goes the way it is mostly out.
                    settle(draggedDrawer, ((LayoutParams) draggedDrawer.getLayoutParams()).onScreen >= 0.5f);
                    draggedDrawer = null;
                } else {
                    View drawer = openDrawerView();
                    if (drawer != null && !isUnder(drawer, ev.getX(), ev.getY())) {
                        settle(drawer, false);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode, whereas the support library throws unless both
        // specs are EXACTLY (outside edit mode).
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (isDrawer(child)) {
                child.measure(
                        getChildMeasureSpec(widthMeasureSpec, minDrawerMargin + lp.leftMargin + lp.rightMargin, lp.width),
                        getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height));
            } else {
                child.measure(
                        MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
            }
        }
    }

    /**
     * No scrim is drawn over the content beside an open drawer, unlike the support library, which
     * dims it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int left;
            if (!isDrawer(child)) {
                left = lp.leftMargin;
            } else if (side(child) == Gravity.LEFT) {
                left = -w + Math.round(w * lp.onScreen);
            } else {
                left = (r - l) - Math.round(w * lp.onScreen);
            }
            child.layout(left, lp.topMargin, left + w, lp.topMargin + child.getMeasuredHeight());
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) {
            return new LayoutParams((LayoutParams) p);
        }
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams && super.checkLayoutParams(p);
    }
}
