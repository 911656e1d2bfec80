package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderDialog;

/**
 * "Read offline" on the offline prompt: closes it and tells the dialog's handler that the login
 * is not retried (message 0).
 */
class OfflineListener implements View.OnClickListener {
    final ReaderDialog dialog;

    OfflineListener(ReaderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only this prompt is dismissed. LoginDialogs.currentDialog is left as it is.
        dialog.dismiss();
        if (LoginDialogs.handler != null) {
            // Message 0 matches TimeoutManager.MSG_TIMEOUT_CANCEL. A null handler means only the
            // prompt closes.
            LoginDialogs.handler.sendEmptyMessage(0);
        }
    }
}
