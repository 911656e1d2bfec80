package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.plugin.PluginDownloadCompleteDialog;

/**
 * "Use it" on the voice plugin's download-complete dialog: reading aloud switches to that local
 * voice.
 */
class PluginInstallClickListener implements View.OnClickListener {

    final ReaderBroadcastReceiver owner;

    final PluginDownloadCompleteDialog dialog;

    final String pluginId;

    PluginInstallClickListener(ReaderBroadcastReceiver owner, PluginDownloadCompleteDialog dialog, String pluginId) {
        this.owner = owner;
        this.dialog = dialog;
        this.pluginId = pluginId;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes even when no reader is open.
        dialog.dismiss();
        // Goes through the reader's static instance. A missing or closing reader ignores the
        // voice.
        if (LocalBookReader.instance != null && !LocalBookReader.instance.closing) {
            LocalBookReader.instance.handleVoiceCode(pluginId);
        }
    }
}
