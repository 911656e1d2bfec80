package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * Stays on the gift screen.
 */
class RechargeCancelListener implements View.OnClickListener {
    final PresentBook owner;
    final ReaderDialog dialog;

    RechargeCancelListener(PresentBook owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the dialog closes, and what was typed on the gift screen is kept.
        dialog.dismiss();
    }
}
