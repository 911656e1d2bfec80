package com.obletec.bplusc.reader;

import com.obletec.bplusc.view.CancelableTask;

/**
 * The chapter list's loading dialog was cancelled: the answer on its way is dropped, and a list
 * that never loaded closes.
 */
class LoadingDialogCallback implements CancelableTask {
    final BookChapterList chapterList;

    LoadingDialogCallback(BookChapterList chapterList) {
        this.chapterList = chapterList;
    }

    @Override
    public void cancel() {
        // The pending request is dropped first, so its late answer cannot refill the list.
        chapterList.removePendingRequest();
        chapterList.finishRefresh(false);
        // A list that never loaded would stay empty, so the screen closes.
        if (chapterList.firstLoad) {
            chapterList.finish();
        }
    }
}
