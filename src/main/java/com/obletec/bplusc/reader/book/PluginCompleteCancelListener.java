package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel on the plugin dialog shown in the reader: it closes the dialog and leaves the voice
 * unchanged.
 */
class PluginCompleteCancelListener implements View.OnClickListener {
    final ConnectivityReceiver receiver;
    final Dialog dialog;

    PluginCompleteCancelListener(ConnectivityReceiver receiver, Dialog dialog) {
        this.receiver = receiver;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
