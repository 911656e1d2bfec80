package com.obletec.bplusc.reader.book.chapter;

import com.obletec.bplusc.reader.widget.PageChangeListener;

/**
 * The seek panel of the chapter list: a page number loads that page of 100 chapters.
 */
class ChapterSeekListener implements PageChangeListener {
    final ChapterListActivity activity;

    ChapterSeekListener(ChapterListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void gotoPage(int toPage, int itemIndex) {
        if (activity.loader == null || activity.loader.isLoading()) {
            return;
        }
        activity.pageIndex = Math.max(0, toPage - 1);
        activity.loader.loadChapterList(false, activity.pageIndex, activity.pageSize);
    }

    @Override
    public void gotoPrevChapter() {
        activity.chapterLoadCallback.loadPreviousPage();
    }

    @Override
    public void gotoNextChapter() {
        activity.chapterLoadCallback.loadNextPage();
    }
}
