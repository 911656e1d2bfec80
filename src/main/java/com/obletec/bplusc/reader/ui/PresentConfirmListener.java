package com.obletec.bplusc.reader.ui;

import android.view.View;

/**
 * The gift was sent: the screen closes.
 */
class PresentConfirmListener implements View.OnClickListener {
    final PresentBook owner;
    final ReaderDialog dialog;

    PresentConfirmListener(PresentBook owner, ReaderDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so its window is gone before the activity finishes.
        dialog.dismiss();
        owner.finish();
    }
}
