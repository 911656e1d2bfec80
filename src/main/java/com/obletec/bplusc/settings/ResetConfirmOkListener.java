package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * OK of the restore-defaults question: closes it and restores the default settings.
 */
class ResetConfirmOkListener implements View.OnClickListener {
    final RestoreDefaultClickListener owner;
    final ReaderDialog dialog;

    ResetConfirmOkListener(RestoreDefaultClickListener owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The question closes first; the restore then runs on the settings page that the row
        // listener holds.
        dialog.dismiss();
        owner.page.restoreDefaultSettings();
    }
}
