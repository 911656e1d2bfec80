package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * Keeps the phone bound.
 */
class UnbindCancelListener implements View.OnClickListener {
    final UserInfoManagement owner;
    final ReaderDialog dialog;

    UnbindCancelListener(UserInfoManagement owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the dialog closes, and no unbind request is made.
        dialog.dismiss();
    }
}
