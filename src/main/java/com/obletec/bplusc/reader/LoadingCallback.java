package com.obletec.bplusc.reader;

import com.obletec.bplusc.view.CancelableTask;

/**
 * The list's loading dialog was cancelled: the chapter loading stops.
 */
class LoadingCallback implements CancelableTask {
    final ChapterListViewBook chapterListView;

    LoadingCallback(ChapterListViewBook chapterListView) {
        this.chapterListView = chapterListView;
    }

    @Override
    public void cancel() {
        // Only a loader still running is cancelled and dropped; a finished loader keeps its
        // reference.
        if (chapterListView.currentChapterLoader != null && chapterListView.currentChapterLoader.isLoading()) {
            chapterListView.currentChapterLoader.cancel();
            chapterListView.currentChapterLoader = null;
        }
    }
}
