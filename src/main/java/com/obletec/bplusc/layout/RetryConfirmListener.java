package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/** Retry on the retry prompt: the waiting requests are sent again. */
class RetryConfirmListener implements View.OnClickListener {
    final ErrorDialogManager owner;

    final ReaderDialog dialog;

    RetryConfirmListener(ErrorDialogManager owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The prompt is dismissed first. The static call then sends the waiting requests again as
        // a group.
        dialog.dismiss();
        ErrorDialogManager.resendRequests(true);
    }
}
