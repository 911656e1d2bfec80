package com.obletec.bplusc.reader.book.chapter;

import android.widget.AbsListView;

/**
 * When a scroll comes to rest on the last row and another page exists, the next page is loaded.
 */
class ChapterListScrollListener implements AbsListView.OnScrollListener {
    final BookChapterListPage page;

    ChapterListScrollListener(BookChapterListPage page) {
        this.page = page;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                && view.getLastVisiblePosition() == view.getCount() - 1
                && page.hasNext && !page.loading) {
            page.onLoadMore2();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }
}
