package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * Cancel of the restore-defaults question.
 */
class ResetConfirmCancelListener implements View.OnClickListener {
    final RestoreDefaultClickListener owner;
    final ReaderDialog dialog;

    ResetConfirmCancelListener(RestoreDefaultClickListener owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only closes the question; no setting changes.
        dialog.dismiss();
    }
}
