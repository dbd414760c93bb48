// Stand-in for the Android support library's ViewPager, which no registry serves.
package android.support.v4.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lays the pages of its {@link PagerAdapter} side by side, one page wide each, and scrolls to the
 * current one; the pages next to it stay instantiated, the others are destroyed. The page changes
 * with setCurrentItem or a horizontal drag or fling, and the listeners hear the scroll offsets,
 * the selected page and the scroll state.
 * <p>
 * Subclasses override getAdapter, getCurrentItem and setCurrentItem with shifted meanings, so
 * the pager itself only reads its own fields.
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /** Pages kept on each side of the current one. */
    private static final int OFFSCREEN_PAGES = 1;
    private static final int MAX_SETTLE_DURATION = 600; // ms
    private static final int MIN_FLING_VELOCITY = 400; // dp per second
    private static final int MIN_FLING_DISTANCE = 25; // dp

    private PagerAdapter adapter;
    private int curItem;
    private final List<ItemInfo> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };
    private int scrollState = SCROLL_STATE_IDLE;
    private ValueAnimator settleAnimator;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int flingDistance;
    private VelocityTracker velocityTracker;
    private float initialX, initialY, lastX;
    private boolean beingDragged, unableToDrag;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /** A page the adapter instantiated: its key object and position. */
    private static class ItemInfo {
        final Object object;
        int position;

        ItemInfo(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        minFlingVelocity = (int) (MIN_FLING_VELOCITY * density);
        flingDistance = (int) (MIN_FLING_DISTANCE * density);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            for (ItemInfo ii : items) {
                this.adapter.destroyItem(this, ii.position, ii.object);
            }
            items.clear();
            removeAllViews();
            endSettle();
            scrollTo(0, 0);
        }
        this.adapter = adapter;
        // The page always restarts at 0 here: no instance state is saved or restored, unlike the
        // support ViewPager, which brings back a saved page.
        curItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return curItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, true, false, 0);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false, 0);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Selects the item (clamped to the pages), dispatching onPageSelected when it changes, and
     * scrolls to it; always re-scrolls to the current item, as after a drag.
     */
    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        if (!always && item == curItem && !items.isEmpty()) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean dispatchSelected = item != curItem;
        curItem = item;
        populate();
        int destX = item * pageWidth();
        if (smoothScroll && pageWidth() > 0) {
            smoothScrollTo(destX, velocity);
            if (dispatchSelected) {
                dispatchSelected(item);
            }
        } else {
            if (dispatchSelected) {
                dispatchSelected(item);
            }
            endSettle();
            scrollTo(destX, 0);
            pageScrolled(destX);
        }
    }

    /**
     * Instantiates the pages within reach of the current one and destroys the others.
     */
    private void populate() {
        if (adapter == null) {
            return;
        }
        // The adapter's startUpdate, setPrimaryItem and finishUpdate are never called here, unlike
        // in the support ViewPager.
        int start = Math.max(0, curItem - OFFSCREEN_PAGES);
        int end = Math.min(adapter.getCount() - 1, curItem + OFFSCREEN_PAGES);
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position < start || ii.position > end) {
                it.remove();
                adapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int position = start; position <= end; position++) {
            if (infoForPosition(position) == null) {
                items.add(new ItemInfo(adapter.instantiateItem(this, position), position));
            }
        }
    }

    /**
     * The adapter's data changed: pages whose position is POSITION_NONE are destroyed, moved ones
     * follow, and the current item follows its page or is clamped to the new count.
     */
    private void dataSetChanged() {
        int count = adapter.getCount();
        int newCurItem = curItem;
        for (Iterator<ItemInfo> it = items.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            int newPosition = adapter.getItemPosition(ii.object);
            if (newPosition == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPosition == PagerAdapter.POSITION_NONE) {
                it.remove();
                adapter.destroyItem(this, ii.position, ii.object);
            } else if (newPosition != ii.position) {
                if (ii.position == curItem) {
                    newCurItem = newPosition;
                }
                ii.position = newPosition;
            }
        }
        newCurItem = Math.max(0, Math.min(newCurItem, count - 1));
        boolean changed = newCurItem != curItem;
        curItem = newCurItem;
        populate();
        requestLayout();
        if (changed) {
            dispatchSelected(curItem);
        }
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    private int pageWidth() {
        return Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
    }

    private void smoothScrollTo(int destX, int velocity) {
        stopSettle();
        int startX = getScrollX();
        int dx = destX - startX;
        if (dx == 0) {
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        // A fling settles in about four times the time its speed would take; otherwise the
        // time grows with the distance in pages.
        int duration = velocity != 0
                ? 4 * Math.round(1000 * Math.abs((float) dx / velocity))
                : (int) ((Math.abs((float) dx) / pageWidth() + 1) * 100);
        settleAnimator = ValueAnimator.ofInt(startX, destX);
        settleAnimator.setDuration(Math.min(duration, MAX_SETTLE_DURATION));
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int x = (Integer) animation.getAnimatedValue();
                scrollTo(x, 0);
                pageScrolled(x);
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A stopped settle has already let go of its animator.
                if (settleAnimator == animation) {
                    settleAnimator = null;
                    setScrollState(SCROLL_STATE_IDLE);
                }
            }
        });
        settleAnimator.start();
    }

    /** Stops a running settle where it is, without a state change. */
    private void stopSettle() {
        if (settleAnimator != null) {
            ValueAnimator animator = settleAnimator;
            settleAnimator = null;
            animator.cancel();
        }
    }

    /** Ends a running settle; the caller scrolls to where it should be. */
    private void endSettle() {
        if (scrollState == SCROLL_STATE_SETTLING) {
            stopSettle();
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void setScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }
        scrollState = newState;
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            if (listener != null) {
                listener.onPageScrollStateChanged(newState);
            }
        }
    }

    private void dispatchSelected(int position) {
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            if (listener != null) {
                listener.onPageSelected(position);
            }
        }
    }

    /** Tells the listeners which page is at the left edge at scroll x, and how far it is out. */
    private void pageScrolled(int x) {
        int width = pageWidth();
        if (width <= 0) {
            return;
        }
        int position = x / width;
        int offsetPixels = x - position * width;
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            if (listener != null) {
                listener.onPageScrolled(position, (float) offsetPixels / width, offsetPixels);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSpec = MeasureSpec.makeMeasureSpec(pageWidth(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii;
            if (child.getVisibility() != GONE && (ii = infoForChild(child)) != null) {
                // Every page is exactly one page width wide with no gap. The support ViewPager
                // also honours getPageWidth and setPageMargin.
                int left = getPaddingLeft() + ii.position * width;
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
            }
        }
        // At rest the current page is always the one in view, also after a size change.
        if (!beingDragged && settleAnimator == null) {
            scrollTo(curItem * width, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A settle aimed with the old page width would stop off the page; layout scrolls anew.
        if (w != oldw) {
            endSettle();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            resetTouch();
            return false;
        }
        trackVelocity(ev);
        if (action == MotionEvent.ACTION_DOWN) {
            initialX = lastX = ev.getX();
            initialY = ev.getY();
            unableToDrag = false;
            beingDragged = false;
            // A touch on a settling pager catches the page where it is.
            if (settleAnimator != null) {
                stopSettle();
                startDrag(ev.getX());
            }
        } else if (action == MotionEvent.ACTION_MOVE && !beingDragged && !unableToDrag) {
            float xDiff = Math.abs(ev.getX() - initialX);
            float yDiff = Math.abs(ev.getY() - initialY);
            // A child that can scroll horizontally does not keep the drag here. The support
            // ViewPager leaves such a drag to that child.
            if (xDiff > touchSlop && xDiff * 0.5f > yDiff) {
                startDrag(ev.getX());
            } else if (yDiff > touchSlop) {
                // A vertical move belongs to the children.
                unableToDrag = true;
            }
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        // Only the x of pointer 0 is followed. The support ViewPager switches to another pointer
        // on ACTION_POINTER_UP.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = lastX = ev.getX();
                initialY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    float xDiff = Math.abs(ev.getX() - initialX);
                    float yDiff = Math.abs(ev.getY() - initialY);
                    if (xDiff > touchSlop && xDiff > yDiff) {
                        startDrag(ev.getX());
                    }
                }
                if (beingDragged) {
                    performDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) velocityTracker.getXVelocity();
                    int width = pageWidth();
                    int page = getScrollX() / width;
                    float offset = (float) (getScrollX() - page * width) / width;
                    int totalDelta = (int) (ev.getX() - initialX);
                    int nextPage;
                    if (Math.abs(totalDelta) > flingDistance && Math.abs(velocity) > minFlingVelocity) {
                        // A fling goes on in its direction: right shows the page on the left.
                        nextPage = velocity > 0 ? page : page + 1;
                    } else {
                        // A slow release goes to the page that shows most.
                        nextPage = offset >= 0.5f ? page + 1 : page;
                    }
                    // The support ViewPager leaves the current page on a slow release only once
                    // 0.6 of the other page shows. Here 0.5 is enough.
                    setCurrentItemInternal(nextPage, true, true, velocity);
                }
                resetTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    setCurrentItemInternal(curItem, true, true, 0);
                }
                resetTouch();
                break;
        }
        return true;
    }

    private void startDrag(float x) {
        beingDragged = true;
        lastX = x;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    /** Follows the finger, as far as the pages next to the current one. */
    private void performDrag(float x) {
        int width = pageWidth();
        float scrollX = getScrollX() + lastX - x;
        lastX = x;
        float left = Math.max(0, curItem - 1) * width;
        float right = Math.min(adapter.getCount() - 1, curItem + 1) * width;
        // Dragging past the first or last page just stops here, while the support ViewPager also
        // draws its edge glow.
        int clamped = (int) Math.max(left, Math.min(scrollX, right));
        scrollTo(clamped, 0);
        pageScrolled(clamped);
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void resetTouch() {
        beingDragged = false;
        unableToDrag = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
