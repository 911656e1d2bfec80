package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/** OK on an error dialog of the password reset: it closes. */
class ErrorBackDialogListener implements View.OnClickListener {
    final ReaderDialog dialog;

    ErrorBackDialogListener(ReaderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the dialog closes; the password reset screen stays open.
        dialog.dismiss();
    }
}
