package com.obletec.bplusc.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list that tells how far its content is scrolled, so that a pull-to-refresh parent starts
 * pulling only while the list is at its top.
 */
public class BlockListView extends ListView
{
    public BlockListView(Context context)
    {
        super(context);
    }

    public BlockListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BlockListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * How far the content is scrolled, in pixels: 0 at the top. Rows above the first visible one
     * count as one pixel each, as their heights are not known.
     */
    public int getScrollPosition()
    {
        View first = getChildAt(0);
        // An empty list has no child and counts as being at its top.
        if (first == null)
        {
            return 0;
        }
        // Example: the first visible row is 3 and its top is 20 px above the padding, so 3 + (0 -
        // (-20)) = 23.
        return getFirstVisiblePosition() + (getPaddingTop() - first.getTop());
    }
}
