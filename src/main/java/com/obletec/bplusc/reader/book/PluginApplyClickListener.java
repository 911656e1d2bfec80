package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.view.View;

/**
 * "Apply" on the voice-plugin dialog of the settings screen closes the dialog and the settings
 * screen, back to the reader where the new voice is used.
 */
class PluginApplyClickListener implements View.OnClickListener {
    final PluginUnzipReceiver receiver;
    final Dialog dialog;
    final String pluginId;

    PluginApplyClickListener(PluginUnzipReceiver receiver, Dialog dialog, String pluginId) {
        this.receiver = receiver;
        this.dialog = dialog;
        this.pluginId = pluginId;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the activity finishes, so the dialog does not outlive its window.
        dialog.dismiss();
        receiver.activity.finish();
    }
}
