package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/** Cancel on the retry prompt: the waiting requests are given up. */
class RetryCancelListener implements View.OnClickListener {
    final ErrorDialogManager owner;

    final ReaderDialog dialog;

    RetryCancelListener(ErrorDialogManager owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The prompt is dismissed first. The static call then gives up the waiting requests as a
        // group.
        dialog.dismiss();
        ErrorDialogManager.resendRequests(false);
    }
}
