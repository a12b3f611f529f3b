/*
 * Pages through a fixed list of views given by the caller. The view for a position is added to the
 * container when the pager instantiates it and removed when the pager destroys it. Each view also
 * serves as its own page key, which isViewFromObject checks by identity.
 */
package com.obnonia.primeschool.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class VipOrCoinsSelectViewPagerAdapter extends PagerAdapter {
    private final List<View> viewList;

    public VipOrCoinsSelectViewPagerAdapter(List<View> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewList.get(position));
    }
}
