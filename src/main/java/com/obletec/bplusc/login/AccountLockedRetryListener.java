package com.obletec.bplusc.login;

import android.content.Context;
import android.view.View;

/**
 * Retry button of the login failure dialog: closes it and tells the dialog's handler to log in
 * again (message 1).
 */
class AccountLockedRetryListener implements View.OnClickListener {
    final Context context;

    AccountLockedRetryListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The static field is cleared after the dismiss, so a repeated click does not dismiss it
        // twice.
        if (LoginDialogs.currentDialog != null) {
            LoginDialogs.currentDialog.dismiss();
            LoginDialogs.currentDialog = null;
        }
        // Message 1 asks for the login again. Without a handler the dialog only closes.
        if (LoginDialogs.handler != null) {
            LoginDialogs.handler.sendEmptyMessage(1);
        }
    }
}
