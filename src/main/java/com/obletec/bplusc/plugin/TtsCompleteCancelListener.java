package com.obletec.bplusc.plugin;

import android.app.Dialog;
import android.view.View;

/**
 * "Later" after a voice pack was installed: closes the prompt only.
 */
class TtsCompleteCancelListener implements View.OnClickListener {
    final TtsUnzipReceiver owner;
    final Dialog dialog;

    TtsCompleteCancelListener(TtsUnzipReceiver owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Unlike the OK button, this leaves the voice page open.
        dialog.dismiss();
    }
}
