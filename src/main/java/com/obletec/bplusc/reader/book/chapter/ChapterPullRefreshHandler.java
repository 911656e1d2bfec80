package com.obletec.bplusc.reader.book.chapter;

import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;

/**
 * A pull on the chapter list reloads its first page.
 */
class ChapterPullRefreshHandler implements PullRefreshListener {
    final ChapterListActivity activity;

    ChapterPullRefreshHandler(ChapterListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void pullRefreshStart() {
        if (activity.loader == null || activity.loader.isLoading()) {
            activity.setLoadingVisible(false);
            return;
        }
        activity.pageIndex = 0;
        activity.loader.loadChapterList(false, 0, activity.pageSize);
    }
}
