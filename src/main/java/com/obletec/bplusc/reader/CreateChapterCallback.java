package com.obletec.bplusc.reader;

import com.obletec.bplusc.reader.book.chapter.ChapterCallback;

/**
 * A page of chapters arrived for the list (request 67).
 */
class CreateChapterCallback implements ChapterCallback {
    final ChapterListViewBook chapterListView;

    CreateChapterCallback(ChapterListViewBook chapterListView) {
        this.chapterListView = chapterListView;
    }

    @Override
    public void onChapterListLoaded(String resCode, int pageIndex, Object data, boolean isLoadMore) {
        // pageIndex and isLoadMore are dropped, so every page arrives as request 67.
        chapterListView.handleResult(resCode, 67, data);
    }
}
