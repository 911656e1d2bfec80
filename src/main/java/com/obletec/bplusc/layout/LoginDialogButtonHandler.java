package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

/** Buttons of the login failure dialogs on the login screen: 1 retries the login. */
class LoginDialogButtonHandler extends Handler {
    final LoginActivity owner;

    LoginDialogButtonHandler(LoginActivity owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other buttons do nothing here; 1 retries with the last account and password.
        if (msg.what == 1) {
            owner.retryLogin();
        }
    }
}
