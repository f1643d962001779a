/*
 * Serves a fixed list of prebuilt views as ViewPager pages. Each page's view is added to the
 * container when paged in and removed when paged out, and the view serves as its own key.
 */
package com.cylatec.ctfitpro.app.widgets;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<>();

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return (views != null) ? views.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inserts at index 0, beneath any pages already in the container.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
