package com.obletec.bplusc.reader;

import com.obletec.bplusc.reader.book.chapter.ChapterCallback;

/**
 * A page of chapters arrived for the list after a refresh (request 67).
 */
class RefreshChapterCallback implements ChapterCallback {
    final ChapterListViewBook chapterListView;

    RefreshChapterCallback(ChapterListViewBook chapterListView) {
        this.chapterListView = chapterListView;
    }

    @Override
    public void onChapterListLoaded(String resCode, int pageIndex, Object data, boolean isLoadMore) {
        // Loading is hidden whatever the result code; handleResult then gets request id 67.
        chapterListView.hideLoading();
        chapterListView.handleResult(resCode, 67, data);
    }
}
