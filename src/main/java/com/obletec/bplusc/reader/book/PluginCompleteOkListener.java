package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.view.View;

/**
 * "OK" on the voice-plugin dialog shown in the reader: the dialog closes and read-aloud switches
 * to the local voice of the plugin just installed.
 */
class PluginCompleteOkListener implements View.OnClickListener {
    final ConnectivityReceiver receiver;
    final Dialog dialog;
    final String pluginId;

    PluginCompleteOkListener(ConnectivityReceiver receiver, Dialog dialog, String pluginId) {
        this.receiver = receiver;
        this.dialog = dialog;
        this.pluginId = pluginId;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Saved before the switch, so the state stored is the one from before the voice changes.
        receiver.reader.saveTtsVoiceState();
        receiver.reader.switchVoiceSource(false);
    }
}
