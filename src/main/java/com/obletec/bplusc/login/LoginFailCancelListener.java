package com.obletec.bplusc.login;

import android.view.View;

/**
 * Cancel button of the login failure dialog: closes it and tells the dialog's handler that the
 * login is given up (message 0).
 */
class LoginFailCancelListener implements View.OnClickListener {

    LoginFailCancelListener() {
    }

    @Override
    public void onClick(View v) {
        // Clearing currentDialog after the dismiss stops a later click dismissing it twice.
        // Message 0 is still sent on every click.
        if (LoginDialogs.currentDialog != null) {
            LoginDialogs.currentDialog.dismiss();
            LoginDialogs.currentDialog = null;
        }
        // With no handler set, the dialog only closes and nobody hears of the choice.
        if (LoginDialogs.handler != null) {
            LoginDialogs.handler.sendEmptyMessage(0);
        }
    }
}
