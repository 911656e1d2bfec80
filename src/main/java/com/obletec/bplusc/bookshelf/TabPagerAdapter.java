package com.obletec.bplusc.bookshelf;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The pages of the main screen's pager, one view per tab page.
 */
class TabPagerAdapter extends PagerAdapter
{
    /**
     * Each entry must be a View; the adapter holds the list itself, so later changes to it show up
     * here.
     */
    private final ArrayList pages;

    TabPagerAdapter(ArrayList pages)
    {
        this.pages = pages;
    }

    @Override
    public int getCount()
    {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View page = (View) pages.get(position);
        // A page that already has a parent is not added again, since addView throws for such a
        // view.
        if (page.getParent() == null)
        {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }
}
