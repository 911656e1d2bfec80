package com.obletec.bplusc.plugin;

import android.app.Dialog;
import android.view.View;

/**
 * "Use now" after a voice pack was installed while a reader waits: closes the prompt and the
 * voice page, so the reader reads aloud with the new voice.
 */
class TtsCompleteOkListener implements View.OnClickListener {
    final TtsUnzipReceiver owner;
    final Dialog dialog;
    final String pluginId;

    TtsCompleteOkListener(TtsUnzipReceiver owner, Dialog dialog, String pluginId) {
        this.owner = owner;
        this.dialog = dialog;
        this.pluginId = pluginId;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Finishing the voice page returns to the screen below it. The dialog is dismissed first
        // so it does not outlive that page.
        owner.ttsManagement.finish();
    }
}
