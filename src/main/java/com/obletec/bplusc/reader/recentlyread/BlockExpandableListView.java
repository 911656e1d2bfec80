package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * The notes list. getScrollPosition tells pull-to-refresh how far the list is scrolled: 0 when
 * its first row is fully at the top.
 */
public class BlockExpandableListView extends ExpandableListView {

    public BlockExpandableListView(Context context) {
        super(context);
    }

    public BlockExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getScrollPosition() {
        if (getChildCount() == 0) {
            return 0;
        }
        View first = getChildAt(0);
        int position = getFirstVisiblePosition();
        // Past the first row, the value is the row count times the first visible row's height, at
        // least 1. For example, position 3 and height 50 give 150.
        return position > 0 ? position * Math.max(first.getHeight(), 1) : getListPaddingTop() - first.getTop();
    }
}
