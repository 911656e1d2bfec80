package com.obletec.bplusc.layout;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.login.LoginDialogs;

/**
 * Login result from LoginModel for the login screen: 1 success, 2 forced upgrade, 3 success with
 * an optional upgrade, 4 offline (7070), 5 refused (code in arg1), -2 no connection.
 */
class LoginPageHandler extends Handler {
    final LoginActivity owner;

    LoginPageHandler(LoginActivity owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // arg1 is read only for code 5; the other codes carry nothing else.
        switch (msg.what) {
        case 1:
        // Code 3 is handled the same as 1. This screen offers no optional upgrade; it only
        // completes the login.
        case 3:
            owner.onLoginSuccess();
            break;
        case 2:
            owner.onForcedUpgrade();
            break;
        case 5:
            owner.onLoginFailed(msg.arg1);
            break;
        case -2:
            owner.onNetworkError();
            break;
        case 4:
            // The loading indicator is hidden before the offline dialog, so the two are never on
            // screen together.
            owner.hideLoading();
            LoginDialogs.showOfflineDialog(owner, owner.dialogHandler);
            break;
        // Unknown codes are ignored.
        default:
            break;
        }
    }
}
