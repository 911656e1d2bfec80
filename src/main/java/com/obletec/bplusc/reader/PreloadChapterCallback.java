package com.obletec.bplusc.reader;

import com.obletec.bplusc.reader.book.chapter.ChapterCallback;

/**
 * The chapters loaded ahead of time: they wait in the preloading loader until the list shows them (loadChapterInBackground); a failed preload is dropped so the next load asks again.
 */
class PreloadChapterCallback implements ChapterCallback {
    final ChapterListViewBook chapterListView;

    PreloadChapterCallback(ChapterListViewBook chapterListView) {
        this.chapterListView = chapterListView;
    }

    @Override
    public void onChapterListLoaded(String resCode, int pageIndex, Object data, boolean isLoadMore) {
        // "0" means success, and then the chapters stay in the pending loader. On failure it is
        // cancelled and dropped, so the next load asks the server again.
        if (!"0".equals(resCode) && chapterListView.pendingChapterLoader != null) {
            chapterListView.pendingChapterLoader.cancel();
            chapterListView.pendingChapterLoader = null;
        }
    }
}
