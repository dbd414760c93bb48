/*
 * Shows a list of views as pager pages. Each page is the list's own view: it is added to the
 * container at index 0 when created and removed when destroyed. Every page reports POSITION_NONE,
 * so a data set change rebuilds all pages.
 */
package com.solrera.oilcivil.ui.main.news.banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    /**
     * Held by reference, so the owner can refill this same list and call notifyDataSetChanged.
     */
    private List<View> views = null;

    public BannerPagerAdapter(List<View> views) {
        super();
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object o) {
        container.removeView((View) o);
    }

    @Override
    public int getItemPosition(Object obj) {
        // 数据刷新时让所有页面重新创建
        return POSITION_NONE;
    }
}
