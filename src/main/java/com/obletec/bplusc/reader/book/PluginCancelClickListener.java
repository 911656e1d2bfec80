package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel on the plugin dialog of the settings screen: it only closes the dialog.
 */
class PluginCancelClickListener implements View.OnClickListener {
    final PluginUnzipReceiver receiver;
    final Dialog dialog;

    PluginCancelClickListener(PluginUnzipReceiver receiver, Dialog dialog) {
        this.receiver = receiver;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
