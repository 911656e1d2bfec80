package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The main screen's pager of tab pages; swiping between them can be switched off.
 */
public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        setAdapter(adapter);
    }

    /** Shows the tab page without the sliding animation. */
    public void setCurrentPage(int index) {
        // false skips the smooth scroll, so the page changes at once.
        setCurrentItem(index, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off, the pager neither takes touches from its pages nor swipes, and the
        // children still get the touches.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
