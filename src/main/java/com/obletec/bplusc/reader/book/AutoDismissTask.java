package com.obletec.bplusc.reader.book;

import java.util.TimerTask;

/**
 * Sixty seconds after the loading mask appeared, asks the dialog's handler to take it away.
 */
class AutoDismissTask extends TimerTask {
    final ReaderFinishDialog dialog;

    AutoDismissTask(ReaderFinishDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // This runs on the timer's thread, so the mask is taken away through the handler.
        if (dialog.timeoutHandler != null) {
            dialog.timeoutHandler.sendEmptyMessage(0);
        }
    }
}
