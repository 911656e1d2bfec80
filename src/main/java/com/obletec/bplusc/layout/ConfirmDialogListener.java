package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/** OK on a registration error dialog: it closes. */
class ConfirmDialogListener implements View.OnClickListener {
    final WLanRegister owner;

    final ReaderDialog dialog;

    ConfirmDialogListener(WLanRegister owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the dialog closes; the registration screen stays open.
        dialog.dismiss();
    }
}
