package com.obletec.bplusc.reader.recentlyread;

import com.obletec.bplusc.reader.ui.mainscreen.LoadingCallback;

/**
 * The notes loading overlay was cancelled: the answer on its way is dropped and the page can
 * request again.
 */
class LoadingCancelCallback implements LoadingCallback {
    final MySpaceNoteView view;

    LoadingCancelCallback(MySpaceNoteView view) {
        this.view = view;
    }

    @Override
    public void cancel() {
        // requestBusy true marks the answer in flight to be dropped, and requesting false lets a
        // new request start.
        view.requestBusy = true;
        view.requesting = false;
        view.resetLoadingState();
    }
}
