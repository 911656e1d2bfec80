package com.obletec.bplusc.reader.ui;

import android.content.DialogInterface;

/**
 * The "gift sent" dialog was cancelled (back or outside tap): the screen closes all the same.
 */
class PresentCancelListener implements DialogInterface.OnCancelListener {
    final PresentBook owner;

    PresentCancelListener(PresentBook owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling counts as acknowledging, so the gift screen closes just as the confirm button
        // closes it.
        owner.finish();
    }
}
