/*
 * Pages a fixed list of views in a ViewPager, with the titles list supplying the tab titles. Each
 * page's key is its Integer position, and isViewFromObject turns that key back into an index.
 * Views are reused, never inflated, so a view is detached from any previous parent before being
 * added.
 */
package com.telroza.manga_fans.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private final List<View> views;
    private final List<String> titles;

    public ViewPagerAdapter(List<View> views, List<String> title){
        this.views = views;
        this.titles = title;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the Integer from instantiateItem; for example, key 2 matches views.get(2).
        return view == views.get(Integer.parseInt(object.toString()));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup viewGroup=(ViewGroup) views.get(position).getParent();
        // This clears every child of the old parent, not only this view, so the view can be added
        // to the container.
        if (viewGroup!=null) {viewGroup.removeAllViews();}
        container.addView(views.get(position));
        return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have an entry for each view index, or the lookup goes out of range.
        return titles.get(position);
    }
}
