package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel on the reader's plugin dialog: it closes the dialog and leaves the voice unchanged.
 */
class PluginDialogCancelListener implements View.OnClickListener {
    final ReaderEventReceiver receiver;
    final Dialog dialog;

    PluginDialogCancelListener(ReaderEventReceiver receiver, Dialog dialog) {
        this.receiver = receiver;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
