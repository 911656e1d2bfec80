package com.obletec.bplusc.layout;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/** Cancel on the "not registered" dialog: it closes. */
class CancelClickListener implements View.OnClickListener {
    final SMSCodeRetrievePassword owner;

    final ReaderDialog dialog;

    CancelClickListener(SMSCodeRetrievePassword owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the dialog closes; the password reset screen stays open.
        dialog.dismiss();
    }
}
