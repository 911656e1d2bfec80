package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/** Confirm button of the warning dialog: closes it. */
class ConsumeWarningListener implements View.OnClickListener {
    final ReaderDialog dialog;

    ConsumeWarningListener(ReaderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The click only closes the dialog and reports nothing.
        dialog.dismiss();
    }
}
