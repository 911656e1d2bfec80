package com.obletec.bplusc.reader.book.chapter;

import com.obletec.bplusc.view.CancelableTask;

/**
 * Cancelling the loading dialog stops the running chapter request.
 */
class LoadingCancelHandler implements CancelableTask {
    final ChapterListActivity activity;

    LoadingCancelHandler(ChapterListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void cancel() {
        activity.cancelRequest();
    }
}
