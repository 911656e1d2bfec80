package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * Leaves the gift screen, dropping the typed number and message.
 */
class RechargeConfirmListener implements View.OnClickListener {
    final PresentBook owner;
    final ReaderDialog dialog;

    RechargeConfirmListener(PresentBook owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first, then the screen, so no dialog window is left behind the
        // finished activity.
        dialog.dismiss();
        owner.finish();
    }
}
