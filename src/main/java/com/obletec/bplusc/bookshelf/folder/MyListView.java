package com.obletec.bplusc.bookshelf.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * A list inside a ScrollView: it is as tall as all its rows, and the scroll view scrolls.
 */
public class MyListView extends ListView
{
    private ScrollView scrollView;

    public MyListView(Context context)
    {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setScrollView(ScrollView scrollView)
    {
        this.scrollView = scrollView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (scrollView != null)
        {
            // AT_MOST with a huge size lets the list measure every row and take their full height;
            // the shift keeps the size within the bits a MeasureSpec holds.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
