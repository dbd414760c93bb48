/*
 * Endless carousel pager: the caller's CarouselPagerAdapter is wrapped in ProxyPagerAdapter, which
 * adds a leading and a trailing page when there are at least two items. The overridden
 * current-item methods shift indices by one, so callers see real positions. When scrolling stops
 * on an extra page, PageChangeWrapper jumps without animation to the matching real page and maps
 * selections back to real positions, dropping the duplicate report the jump causes. run() advances
 * one page and reschedules itself every postDelayMillis; a touch pauses it and the release reposts
 * it, and a delay of 0 stops the loop.
 */
package com.solrera.oilcivil.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class CarouselViewPager extends ViewPager implements Runnable {
    private CarouselPagerAdapter carouselAdapter; //被代理
    private OnDispatchTouchListener dispatchListener;
    /**
     * Auto-scroll interval in milliseconds; 0 stops run() from reposting. The constructor only
     * sees this initial 0, so the loop starts on a touch release or when a caller posts this
     * Runnable after setPOST_DELAYED_TIME.
     */
    private int postDelayMillis = 0;
    /**
     * True from ACTION_DOWN or ACTION_MOVE until ACTION_UP or ACTION_CANCEL; run() skips its
     * advance while it is set.
     */
    private boolean userTouching;
    /**
     * When false, onInterceptTouchEvent never intercepts, leaving every gesture to the child
     * views.
     */
    public boolean interceptEnabled = true;

    private PagerAdapter proxyAdapter; // 包装被代理，使中间可以无缝双向轮播

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (postDelayMillis != 0)
            postDelayed(this, postDelayMillis);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // Each listener is wrapped so that it receives real positions rather than proxy positions.
        super.addOnPageChangeListener(listener == null ? null : new PageChangeWrapper(listener));
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * setCurrentItem(0, false) lands on proxy page 1, the first real item, not on the leading
     * page; the real adapter is stored for getAdapter, which run() uses for the real count.
     */
    public void setCarouselAdapter(CarouselPagerAdapter adapter) {
        proxyAdapter = adapter == null ? null : new ProxyPagerAdapter(adapter);
        setAdapter(proxyAdapter);
        if (adapter != null && adapter.getCount() != 0)
            setCurrentItem(0, false);
        this.carouselAdapter = adapter;
    }

    @Override
    public CarouselPagerAdapter getAdapter() {
        return carouselAdapter;
    }


    public PagerAdapter getProxyPagerAdapter() {
        return proxyAdapter;
    }

    @Override
    public int getCurrentItem() {
        // Proxy page 1 is real item 0, so indices shift down by one; on the leading page this
        // returns -1 and on the trailing page it returns the real count.
        return super.getCurrentItem() - 1;
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item + 1, smoothScroll);
    }

    // 实现自动轮播方法
    @Override
    public void run() {
        // Example with 3 items while on real item 2 (proxy 3): setCurrentItem(3) scrolls to proxy
        // 4, the trailing page, and the idle callback then jumps to real item 0.
        if (getAdapter() != null && getAdapter().getCount() > 1 && userTouching == false)// 自动切换条件：大于一个广告且无用户手动操作
            setCurrentItem(getCurrentItem() + 1, true);
        if (postDelayMillis != 0)
            postDelayed(this, postDelayMillis);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down and move cancel the pending advance so the pager never scrolls under the finger; up
        // and cancel restart the full delay from the moment of release.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                removeCallbacks(this);
                userTouching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                userTouching = false;
                removeCallbacks(this);
                if (postDelayMillis != 0)
                    postDelayed(CarouselViewPager.this, postDelayMillis);
                break;
        }
        if (dispatchListener != null) {
            dispatchListener.onDispatchTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Exceptions from ViewPager's own interception are swallowed and reported as not
        // intercepted, so that event goes on to the children.
        boolean isIntercepted = false;
        try {
            if (interceptEnabled) {
                isIntercepted = super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return isIntercepted;
    }

    public int getPOST_DELAYED_TIME() {
        return postDelayMillis;
    }

    public void setPOST_DELAYED_TIME(int postDelayMillis) {
        this.postDelayMillis = postDelayMillis;
    }

    /**
     * OnChangeListener 适配容器
     */
    private class PageChangeWrapper implements OnPageChangeListener {
        private OnPageChangeListener delegate;
        private boolean suppressNextSelect;

        public PageChangeWrapper(OnPageChangeListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Jumps happen only once scrolling is idle, so the animation into the extra page
            // finishes first. With 3 items the proxy pages are 0 to 4: idle on proxy 0 (current
            // item -1) jumps to real 2, proxy 3; idle on proxy 4 jumps to real 0, proxy 1.
            if (state == ViewPager.SCROLL_STATE_IDLE)
                if (getCurrentItem() == -1)
                    // 当滑动到最前一页，切换到最后一页
                    setCurrentItem(carouselAdapter.getCount() - 1, false);
                else if (getCurrentItem() + 1 == carouselAdapter.getCount() + 1)
                    // 最后一页切换到第一页
                    setCurrentItem(0, false);
            delegate.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Positions here are passed on in proxy indexing, unshifted.
            delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int page) {

            // Landing on an extra page already reports the real item it stands for, so the flag
            // drops the selection fired by the jump that follows; any other selection clears the
            // flag.
            if (carouselAdapter != null) {
                if (page == 0) {
                    delegate.onPageSelected(carouselAdapter.getCount() - 1);
                    suppressNextSelect = true; // 抑制随后一次选中回调
                } else if (page == carouselAdapter.getCount() + 1) {
                    delegate.onPageSelected(0);
                    suppressNextSelect = true;// 抑制随后一次选中回调
                } else {
                    if (!suppressNextSelect)
                        // 通知原始数据
                        delegate.onPageSelected(page - 1);
                    suppressNextSelect = false;
                }
            }
        }
    }

    /**
     * 使多一个adapter充当Item两端(适用于当Item数大于1时)，方便滑动
     */
    private class ProxyPagerAdapter extends PagerAdapter {
        private CarouselPagerAdapter adapter;

        public ProxyPagerAdapter(CarouselPagerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            // With one item or none there are no extra pages, and positions map one to one onto
            // the real adapter.
            if (adapter.getCount() > 1) {
                return adapter.getCount() + 2;// 当list.size>1时，多添加2个Item
            }
            return adapter.getCount();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager destroy and recreate every page on each
            // notifyDataSetChanged, so the extra pages are rebuilt as well.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object result;
            if (position == 0) {
                result = adapter.createLeadingItem(container); //引导Item
            } else if (position == adapter.getCount() + 1) {
                result = adapter.createTrailingItem(container); //尾部Item
            } else {
                // Real pages must be Views, because the end pages and destroyItem treat the page
                // objects as Views.
                result = (View) adapter.instantiateItem(container, position - 1);
            }
            return result;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // End views are removed here, but the call still reaches the real adapter with
            // position -1 or its count, so the real adapter must accept those positions for
            // objects it did not create.
            if (position == 0) {
                container.removeView((View) object);
            }
            if (position == adapter.getCount() + 1) {
                container.removeView((View) object);
            }
            adapter.destroyItem(container, position - 1, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Delegated, so the real adapter must also recognise the objects it returned from
            // createLeadingItem and createTrailingItem.
            return adapter.isViewFromObject(view, object);
        }

    }

    /**
     * Subclasses supply the normal pages plus two extra pages. The leading page is shown before
     * item 0 and is replaced by the last item when scrolling stops; the trailing page comes after
     * the last item and is replaced by item 0. Each swap goes unnoticed only if the extra page
     * looks like the page that replaces it.
     */
    public static abstract class CarouselPagerAdapter extends PagerAdapter {

        public abstract Object createLeadingItem(ViewGroup container);

        public abstract Object createTrailingItem(ViewGroup container);
    }

    /**
     * Receives every touch event before ViewPager processes it, including events the pager
     * consumes.
     */
    public interface OnDispatchTouchListener {
        void onDispatchTouch(MotionEvent event);
    }

    public void setOnDispatchTouchEvent(OnDispatchTouchListener listener) {
        this.dispatchListener = listener;
    }

}
