package com.obletec.bplusc.bookshelf;

import android.widget.AbsListView;

/**
 * Tracks whether the shelf list is scrolled to its top: only then may the advert header be
 * dragged open.
 */
class ScrollListener implements AbsListView.OnScrollListener
{
    final BookshelfView shelfView;

    ScrollListener(BookshelfView shelfView)
    {
        this.shelfView = shelfView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        shelfView.inForeground = shelfView.isListAtTop(view);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // firstVisibleItem 0 alone is not enough: the first row may be partly scrolled off, so
        // isListAtTop must also agree.
        shelfView.inForeground = firstVisibleItem == 0 && shelfView.isListAtTop(view);
    }
}
