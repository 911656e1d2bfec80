package com.obletec.bplusc.reader.book.chapter;

import com.obletec.bplusc.reader.ChapterLoadCallback;

/**
 * Asked by the chapter list view for the next or previous page of 100 chapters.
 */
class ChapterLoadMoreHandler implements ChapterLoadCallback {
    final ChapterListActivity activity;

    ChapterLoadMoreHandler(ChapterListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void loadNextPage() {
        if (activity.loader != null && activity.loader.hasMore() && !activity.loader.isLoading()) {
            activity.pageIndex++;
            activity.loader.loadChapterList(true, activity.pageIndex, activity.pageSize);
        } else if (activity.chapterListView != null) {
            activity.chapterListView.updateFooter(3);
        }
    }

    @Override
    public void loadPreviousPage() {
        if (activity.loader != null && activity.pageIndex > 0 && !activity.loader.isLoading()) {
            activity.pageIndex--;
            activity.loader.loadChapterList(true, activity.pageIndex, activity.pageSize);
        } else if (activity.chapterListView != null) {
            activity.chapterListView.updateFooter(3);
        }
    }

    @Override
    public boolean handleResult(String errorCode, int status, Object data) {
        activity.onResponse(errorCode, activity.pageIndex, data, false, true);
        return true;
    }
}
