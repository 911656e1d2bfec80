package com.obletec.bplusc.login;

import android.content.Context;
import android.view.View;

/**
 * Cancel button of the wrong-password dialog: closes it and tells the dialog's handler that the
 * login is given up (message 0).
 */
class PasswordWrongCancelListener implements View.OnClickListener {
    final Context context;

    PasswordWrongCancelListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Dismiss and clear come first, so the handler's reaction never sees this dialog as
        // current.
        if (LoginDialogs.currentDialog != null) {
            LoginDialogs.currentDialog.dismiss();
            LoginDialogs.currentDialog = null;
        }
        if (LoginDialogs.handler != null) {
            // Message 0 is TimeoutManager.MSG_TIMEOUT_CANCEL. The handler decides what giving up
            // means. A missing handler sends nothing.
            LoginDialogs.handler.sendEmptyMessage(0);
        }
    }
}
