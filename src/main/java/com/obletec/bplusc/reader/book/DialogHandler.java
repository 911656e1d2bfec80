package com.obletec.bplusc.reader.book;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * On the UI thread: a loading mask still up after the timeout is removed with the network error
 * message.
 */
class DialogHandler extends Handler {
    final ReaderFinishDialog dialog;

    DialogHandler(ReaderFinishDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        // The mask may already be gone when the timeout fires, and then nothing happens; true
        // shows the network error.
        if (dialog.loadingLayout != null && dialog.loadingLayout.getVisibility() == View.VISIBLE) {
            dialog.hideLoading(true);
        }
    }
}
